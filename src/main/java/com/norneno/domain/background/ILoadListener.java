package com.norneno.domain.background;

/**
 * Result of a command run by NorneNoSpiceManager, called on the main thread. A failure is a
 * domain exception when the server refused the call (see NorneNoNetworkInterceptor), and otherwise
 * RoboSpice's own SpiceException (e.g. the server could not be reached, no network on the device,
 * or an answer that could not be read).
 */
public interface ILoadListener<T> {

    void onFailure(Exception exception);

    void onSuccess(T answer);
}
