package acme.drivers {}
