package com.norneno.domain.exception;

/**
 * The server could not read the order's cart as a list of items.
 */
public class CartNotArrayException extends Exception {

    public CartNotArrayException(final String message) {
        super(message);
    }
}
