package com.norneno.data.ws.response;

/**
 * Carries nothing beyond the envelope: success or an error.
 */
public class SendOrderResponse extends BaseResponse {
}
