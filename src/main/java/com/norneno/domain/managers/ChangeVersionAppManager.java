package com.norneno.domain.managers;

import android.content.Context;
import android.os.Handler;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.UserDao;
import com.norneno.data.db.dto.User;
import com.norneno.domain.controller.NorneNoController;

/**
 * Менеджер для работы с данными при переходе на  определенную версию приложения
 */
public class ChangeVersionAppManager extends BaseManager {

    private static final int CLEAR_CACHE = 430;
    /**
     * This is in milliseconds, as postDelayed expects, so the controller stays attached for 10
     * seconds.
     */
    private static final long TIME_OUT_MIGRATION = 10000;

    private NorneNoController norneNoController = new NorneNoController();
    private Context context;

    public ChangeVersionAppManager(Context context) {
        // The application context is kept so that the manager never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Миграция данных при обновлении приложения
     *
     * @param oldVersion старая версия приложения
     */
    public void run(int oldVersion) {

        // On buggy devices the cache is cleared on every run, whatever the version. It may be
        // cleared a second time below.
        if (BuggyAndroidManager.isBuggyAndroid(context)) {
            clearCache();
        }

        //При переходе с версии ниже 430 очищаем номер телефона и кэш
        if (oldVersion != 0 && oldVersion < CLEAR_CACHE) {
            // A zero oldVersion is excluded. For example, 429 clears the phone and cache, while
            // 430 and 0 do not.
            clearNumberFromCache();
            clearCache();
        }
    }

    private void clearCache() {
        SharedPrefUtil.clearLocation(context);

        norneNoController.attach(context);
        norneNoController.clearCache();
        //Отсоединяем контроллер по таймауту
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                norneNoController.detach();
            }
        }, TIME_OUT_MIGRATION);
    }

    /**
     * Очистка номера телефона в кэше
     */
    private void clearNumberFromCache() {
        UserDao userDao = DataBaseHelper.getInstance(context).getUserDao();
        User user = userDao.getUser(context);
        // With no stored user there is no phone to clear.
        if (user != null) {
            user.phone = null;
            userDao.saveUser(context, user);
        }
    }

}
