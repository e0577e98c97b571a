package com.norneno.domain;

import android.app.Application;
import android.content.SharedPreferences;

import com.norneno.domain.managers.ChangeVersionAppManager;
import com.norneno.domain.utility.DomainUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the one basket of the app and does the app-wide set-up, the image loader
 * and the data migration after an update.
 */
public class Globals extends Application {

    private static final String PREFS_NAME = "globals";
    /**
     * The versionCode the app last ran with; 0 before the first run.
     */
    private static final String KEY_VERSION_CODE = "version_code";

    private final Basket basket = new Basket();

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
        checkChangeVersion();
    }

    public Basket getBasket() {
        return basket;
    }

    /**
     * WebImageView loads with the default options: images are kept in memory and on disk.
     */
    private void initImageLoader() {
        final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOptions)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    private void checkChangeVersion() {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final int oldVersionCode = preferences.getInt(KEY_VERSION_CODE, 0);
        final int currentVersionCode = DomainUtils.getCurrentAppVersionCode(this);
        if (oldVersionCode != currentVersionCode) {
            new ChangeVersionAppManager(this).run(oldVersionCode);
            preferences.edit().putInt(KEY_VERSION_CODE, currentVersionCode).apply();
        }
    }
}
