package com.alsatia.toefl.model;

/**
 * The envelope of the server's answers: the payload stands under "data".
 */
public class Body<T> {
    private T data;

    public T getData() {
        return data;
    }
}
