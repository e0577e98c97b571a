/*
 * Builds image URLs by joining a base URL, a relative path and a ".jpg" suffix.
 */
package com.norneno.domain.utility;

import android.text.TextUtils;

public final class ImageUrlUtils {
    private static final String HTTP = "http";
    private static final String IMAGE_EXTENSION = ".jpg";

    private ImageUrlUtils() {
    }

    public static String normalizeUrl(final String baseUrl, final String url) {
        // Null, empty, or any url containing "http" anywhere, not only as a prefix, is returned
        // unchanged; base "b/" with "x" gives "b/x.jpg".
        if (!TextUtils.isEmpty(url) && !url.contains(HTTP)) {
            return baseUrl + url + IMAGE_EXTENSION;
        }
        return url;
    }
}
