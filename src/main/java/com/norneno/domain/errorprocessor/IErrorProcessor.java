package com.norneno.domain.errorprocessor;

/**
 * Takes the failure of a data request and lets the user know about it.
 */
public interface IErrorProcessor {

    void processError(Throwable throwable);
}
