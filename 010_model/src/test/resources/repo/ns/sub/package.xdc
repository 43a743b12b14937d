package ns.sub {
    module Other;
}
