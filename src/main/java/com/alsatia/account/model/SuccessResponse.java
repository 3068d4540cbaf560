package com.alsatia.account.model;

public class SuccessResponse {
}
