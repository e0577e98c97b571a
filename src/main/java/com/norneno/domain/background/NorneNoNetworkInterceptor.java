package com.norneno.domain.background;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.data.ws.response.BaseResponse;
import com.norneno.domain.exception.CartNotArrayException;
import com.norneno.domain.exception.ChainNotWorkException;
import com.norneno.domain.exception.ClientExistException;
import com.norneno.domain.exception.ClientNotFoundException;
import com.norneno.domain.exception.DebugErrorException;
import com.norneno.domain.exception.DeprecatedApiException;
import com.norneno.domain.exception.DeviceBlockedException;
import com.norneno.domain.exception.EmptyFoodException;
import com.norneno.domain.exception.FindItemException;
import com.norneno.domain.exception.FindLocationException;
import com.norneno.domain.exception.FindOrderInLastDaysException;
import com.norneno.domain.exception.FoodNotStockException;
import com.norneno.domain.exception.InfoDeliveryException;
import com.norneno.domain.exception.UnknownException;
import com.norneno.domain.exception.WorkTimeException;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * Reads the envelope of every server answer (see BaseResponse). When the server reports an error,
 * the call fails with the domain exception of its error code, carried as the cause of an unchecked
 * ServerErrorException; NorneNoSpiceManager hands that domain exception to the listener. Answers
 * without an error, and bodies that are not a JSON object, pass unchanged.
 */
public class NorneNoNetworkInterceptor implements Interceptor {

    // The server's error codes (error_code of the envelope). Any other code is UnknownException.
    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_DEPRECATED_API = 2;
    private static final int ERROR_DEVICE_BLOCKED = 3;
    private static final int ERROR_CHAIN_NOT_WORK = 4;
    private static final int ERROR_FIND_LOCATION = 5;
    private static final int ERROR_FIND_ITEM = 6;
    private static final int ERROR_CLIENT_NOT_FOUND = 7;
    private static final int ERROR_CLIENT_EXIST = 8;
    private static final int ERROR_INFO_DELIVERY = 9;
    private static final int ERROR_CART_NOT_ARRAY = 10;
    private static final int ERROR_WORK_TIME = 11;
    private static final int ERROR_FIND_ORDER_IN_LAST_DAYS = 12;
    private static final int ERROR_FOOD_NOT_STOCK = 13;
    private static final int ERROR_DEBUG = 14;
    private static final int ERROR_EMPTY_FOOD = 15;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public NorneNoNetworkInterceptor(final Context context) {
        // Nothing of the context is needed: the envelope alone decides.
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        final BaseResponse envelope = readEnvelope(response);

        if (envelope != null && envelope.isError()) {
            final Exception exception = toException(envelope);
            response.close();
            // Not an IOException: OkHttp would take that for a failed connection and send the call
            // again, and again.
            throw new ServerErrorException("Server error " + envelope.getErrorCode() + ": " + envelope.getErrorMessage(), exception);
        }
        return response;
    }

    /**
     * Reads a copy of the body, so the converter still gets the whole body afterwards.
     */
    private BaseResponse readEnvelope(final Response response) throws IOException {
        final ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        final BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer().clone();

        // A network interceptor sees the body before OkHttp unzips it.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            final Buffer unzipped = new Buffer();
            unzipped.writeAll(new GzipSource(buffer));
            buffer = unzipped;
        }

        final MediaType contentType = body.contentType();
        final Charset charset = contentType == null ? UTF_8 : contentType.charset(UTF_8);
        try {
            return NetworkUtility.getDefaultGson().fromJson(buffer.readString(charset), BaseResponse.class);
        } catch (JsonParseException e) {
            // Not an envelope; the converter reports what is wrong with it.
            return null;
        }
    }

    private static Exception toException(final BaseResponse envelope) {
        final String message = envelope.getErrorMessage();
        switch (envelope.getErrorCode()) {
            case ERROR_DEPRECATED_API:
                return new DeprecatedApiException(message);
            case ERROR_DEVICE_BLOCKED:
                return new DeviceBlockedException(message);
            case ERROR_CHAIN_NOT_WORK:
                return new ChainNotWorkException(message);
            case ERROR_FIND_LOCATION:
                return new FindLocationException(message);
            case ERROR_FIND_ITEM:
                return new FindItemException(message);
            case ERROR_CLIENT_NOT_FOUND:
                return new ClientNotFoundException(message);
            case ERROR_CLIENT_EXIST:
                return new ClientExistException(message);
            case ERROR_INFO_DELIVERY:
                return new InfoDeliveryException(message);
            case ERROR_CART_NOT_ARRAY:
                return new CartNotArrayException(message);
            case ERROR_WORK_TIME:
                return new WorkTimeException(message);
            case ERROR_FIND_ORDER_IN_LAST_DAYS:
                return new FindOrderInLastDaysException();
            case ERROR_FOOD_NOT_STOCK:
                return new FoodNotStockException(envelope.getStockName(), envelope.getStockCount(), envelope.getNeedCount());
            case ERROR_DEBUG:
                return new DebugErrorException(message);
            case ERROR_EMPTY_FOOD:
                return new EmptyFoodException();
            case ERROR_UNKNOWN:
            default:
                return new UnknownException("Error code " + envelope.getErrorCode() + ": " + message);
        }
    }

    /**
     * Carries the domain exception of a server error out of OkHttp and Retrofit.
     */
    private static class ServerErrorException extends RuntimeException {

        ServerErrorException(final String message, final Exception cause) {
            super(message, cause);
        }
    }
}
