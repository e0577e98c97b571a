package com.norneno.domain.utility;

import android.content.Context;
import android.text.TextUtils;

import com.norneno.data.SharedPrefUtil;
import com.norneno.domain.managers.CrashlyticsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats costs the way the chosen country writes them. The country's cost_format is a
 * java.text.DecimalFormat pattern, e.g. "#,##0.00 ¤", where ¤ stands for the country's
 * currency_symbol; a pattern without ¤ gets the symbol after a space. Made once from the stored
 * country data; resetFormat drops it when the country changes.
 */
public final class CostFormatUtility {

    private static final char CURRENCY_SIGN = '\u00A4';
    private static final String DEFAULT_COST_FORMAT = "#,##0.00";

    private static CostFormatUtility instance;

    /**
     * With the pattern's fraction digits, e.g. "150.50 ₽" and "150.00 ₽".
     */
    private final DecimalFormat format;
    /**
     * Without fraction digits, e.g. "150 ₽".
     */
    private final DecimalFormat wholeFormat;

    private CostFormatUtility(final String costFormat, final String currencySymbol) {
        final String symbol = currencySymbol == null ? "" : currencySymbol;
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setCurrencySymbol(symbol);

        format = createFormat(TextUtils.isEmpty(costFormat) ? DEFAULT_COST_FORMAT : costFormat, symbol, symbols);
        wholeFormat = (DecimalFormat) format.clone();
        wholeFormat.setMaximumFractionDigits(0);
    }

    public static synchronized CostFormatUtility getInstance(final Context context) {
        if (instance == null) {
            instance = new CostFormatUtility(SharedPrefUtil.getCostFormat(context), SharedPrefUtil.getCurrencySymbol(context));
        }
        return instance;
    }

    /**
     * The next getInstance reads the stored country data again.
     */
    public static synchronized void resetFormat() {
        instance = null;
    }

    private static DecimalFormat createFormat(final String costFormat, final String symbol, final DecimalFormatSymbols symbols) {
        String pattern = costFormat;
        if (pattern.indexOf(CURRENCY_SIGN) < 0 && !symbol.isEmpty()) {
            pattern = pattern + " " + CURRENCY_SIGN;
        }
        try {
            return new DecimalFormat(pattern, symbols);
        } catch (IllegalArgumentException e) {
            // The pattern comes from the server; a broken one must not break every price.
            CrashlyticsManager.logThrowable(e);
            return createFormat(DEFAULT_COST_FORMAT, symbol, symbols);
        }
    }

    public String getFormattingString(final double cost) {
        return format.format(cost);
    }

    public String getFormattingString(final int cost) {
        return wholeFormat.format(cost);
    }

    /**
     * Like getFormattingString, but a whole amount is written without fraction digits.
     */
    public String getNewFormatting(final double cost) {
        return cost == Math.floor(cost) && !Double.isInfinite(cost) ? wholeFormat.format(cost) : format.format(cost);
    }
}
