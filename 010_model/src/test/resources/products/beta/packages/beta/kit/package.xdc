package beta.kit {}
