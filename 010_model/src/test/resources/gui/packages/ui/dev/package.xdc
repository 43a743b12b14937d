package ui.dev {
    module Clock;
}
