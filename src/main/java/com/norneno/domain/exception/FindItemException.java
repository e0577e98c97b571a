package com.norneno.domain.exception;

/**
 * An item of the order is not on the branch's menu (any more).
 */
public class FindItemException extends Exception {

    public FindItemException(final String message) {
        super(message);
    }
}
