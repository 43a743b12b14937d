package acme.prod {}
