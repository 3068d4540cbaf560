package com.alsatia.account.model;

public class ValidateResponse {
    private String validateToken;

    public String getValidateToken() {
        return validateToken;
    }
}
