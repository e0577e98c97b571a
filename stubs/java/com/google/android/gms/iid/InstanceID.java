package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the push-token service (gms iid), which is not served here. There is no push
 * service to register with, so getToken fails with IOException("SERVICE_NOT_AVAILABLE") as the
 * real one does on a device without it.
 */
public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /**
     * Always throws: no push service.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
