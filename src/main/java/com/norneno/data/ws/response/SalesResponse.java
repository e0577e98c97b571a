/*
 * Gson reads the list of sales from the "sales" key, beside the envelope fields.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.Sale;

import java.util.List;

import lombok.Getter;

@Getter
public class SalesResponse extends BaseResponse {

    @SerializedName("sales")
    private List<Sale> sales;
}
