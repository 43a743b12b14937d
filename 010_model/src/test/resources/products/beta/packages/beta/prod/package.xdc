package beta.prod {}
