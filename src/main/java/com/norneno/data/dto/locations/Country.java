/*
 * Carries one country's settings from JSON: its name, currency texts, zone, date and cost format
 * strings, phone mask, phone pattern and list of cities. Gson sets the fields, and the getters
 * expose them without parsing the format strings.
 */
package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("currency_symbol")
    private String currencySymbol;

    @SerializedName("currency_short_text")
    private String currencyShortText;

    @SerializedName("currency_middle_text")
    private String currencyMiddleText;

    @SerializedName("zone")
    private String zone;

    @SerializedName("date_format")
    private String dateFormat;

    @SerializedName("cost_format")
    private String costFormat;

    /**
     * Mask and regular expression arrive as raw strings that callers must apply themselves; either
     * is null if its key is missing.
     */
    @SerializedName("phone_mask")
    private String phoneMask;

    @SerializedName("phone_regular_expression")
    private String phoneRegularExpression;

    /**
     * Read from the key cities, and null rather than empty when that key is absent.
     */
    @SerializedName("cities")
    private List<City> cityList;


    public String getName() {
        return name;
    }


    public String getCurrencySymbol() {
        return currencySymbol;
    }


    public String getCurrencyShortText() {
        return currencyShortText;
    }


    public String getCurrencyMiddleText() {
        return currencyMiddleText;
    }


    public String getZone() {
        return zone;
    }


    public String getDateFormat() {
        return dateFormat;
    }


    public String getCostFormat() {
        return costFormat;
    }


    public String getPhoneMask() {
        return phoneMask;
    }


    public String getPhoneRegularExpression() {
        return phoneRegularExpression;
    }


    public List<City> getCityList() {
        return cityList;
    }
}
