package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.data.SharedPrefUtil;
import com.norneno.domain.utility.DomainUtils;

import java.util.Locale;

/**
 * Манагер для работы с получение изображении. Формирование ссылок для изображений блюд, акций и отзывов
 */
public final class ImageUrlManager {

    /**
     * The root URL is built once from zone, chain and branch, then reused. Call resetPaths when
     * those settings change, or the old branch folder keeps being returned.
     */
    private static String mainUrl;

    private ImageUrlManager() {
    }

    /**
     * Очищает кэш для путей к папкам с разными изображения.
     */
    public static void resetPaths() {
        // The next request rebuilds the root from the current settings.
        mainUrl = null;
    }

    public static String getSalesImgUrl(Context context) {
        String fullUrl = getInstanceMainUrl(context);
        fullUrl = fullUrl + "sales/";
        boolean isTablet = DomainUtils.isTablet(context);
        // Tablets get the large sale images; everything else gets the small ones.
        return fullUrl + (isTablet ? "large/" : "small/");
    }

    public static String getFullFoodImgUrl(Context context) {
        String fullUrl = getInstanceMainUrl(context);
        return fullUrl + "items/large/";
    }

    public static String getFullFeedBackImgUrl(Context context) {
        String fullUrl = getInstanceMainUrl(context);
        return fullUrl + "feedbacks/";
    }

    private static String getInstanceMainUrl(Context context) {
        if (mainUrl  == null) {
            mainUrl = createMainUrl(context);
        }

        return mainUrl;
    }

    /**
     * Создает путь к корневой папке филиала на удаленном сервере, где лежат картинки блюд, акций и отзывов
     * @return путь к папке филиала по зоне, сети и филиалу
     */
    private static String createMainUrl(Context context) {
        String zone = SharedPrefUtil.getZone(context);
        int branchId = SharedPrefUtil.getBranchId(context);
        int chainId = SharedPrefUtil.getChainId(context);
        return String.format(Locale.getDefault(), "https://%1$s.shop.example/uploads/%1$s/chains/%2$d/images/branches/%3$d/", zone, chainId, branchId);
    }

}
