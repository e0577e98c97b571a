package com.norneno.domain.background;

import com.norneno.data.ws.response.BaseResponse;
import com.norneno.domain.command.AbsCommand;
import com.norneno.domain.exception.ConnectionException;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

/**
 * Runs commands on NorneNoSpiceService and reports them to an ILoadListener.
 */
public class NorneNoSpiceManager extends SpiceManager {

    /**
     * How long a command with a cache key answers from the cache before it asks the server again.
     */
    private static final long CACHE_DURATION = DurationInMillis.ONE_HOUR;

    private static final String DOMAIN_EXCEPTION_PACKAGE = ConnectionException.class.getPackage().getName() + ".";

    public NorneNoSpiceManager() {
        super(NorneNoSpiceService.class);
    }

    /**
     * Runs the command once, without RoboSpice's automatic retries: a refused order must not be sent
     * again behind the user's back. A command with a cache key is served from the cache while that
     * is fresh.
     */
    public <T extends BaseResponse> void loadData(final AbsCommand<T> request, final ILoadListener<T> listener) {
        request.setRetryPolicy(null);
        final RequestListener<T> requestListener = new LoadListenerAdapter<>(listener);
        final String cacheKey = request.getCacheKey();
        if (cacheKey == null) {
            execute(request, requestListener);
        } else {
            execute(request, cacheKey, CACHE_DURATION, requestListener);
        }
    }

    /**
     * The failure a listener gets. RoboSpice wraps whatever the command threw (and Retrofit wraps
     * what the HTTP call threw), so the cause chain is searched: a domain exception (a server
     * error, see NorneNoNetworkInterceptor, or one a command threw) is handed on as it is; a failed
     * exchange with the server becomes RoboSpice's NetworkException (a SpiceException, so the
     * screens show their error view) caused by ConnectionException (which the error processor
     * reports); anything else (no network on the device, an unreadable answer, a cancel) stays
     * RoboSpice's SpiceException.
     */
    private static Exception toFailure(final SpiceException spiceException) {
        IOException ioException = null;
        for (Throwable cause = spiceException; cause != null; cause = cause.getCause()) {
            if (cause instanceof Exception && cause.getClass().getName().startsWith(DOMAIN_EXCEPTION_PACKAGE)) {
                return (Exception) cause;
            }
            if (ioException == null && cause instanceof IOException) {
                ioException = (IOException) cause;
            }
        }
        return ioException == null ? spiceException : new NetworkException(spiceException.getMessage(), new ConnectionException(ioException));
    }

    private static class LoadListenerAdapter<T> implements RequestListener<T> {

        private final ILoadListener<T> listener;

        LoadListenerAdapter(final ILoadListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            listener.onFailure(toFailure(spiceException));
        }

        @Override
        public void onRequestSuccess(final T answer) {
            listener.onSuccess(answer);
        }
    }
}
