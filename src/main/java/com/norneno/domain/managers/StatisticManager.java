/*
 * Decides when to report the push token and branch to the server, and does the reporting
 * synchronously. run checks for push support and whether a send is needed. updateToken then picks
 * the empty token, a freshly requested GCM token or the stored one. sendToken waits on a latch
 * until the controller's callback fires. On a successful answer the token, branch and app version
 * code go to a private preferences file named after the class, and the returned client id is saved
 * as the user id that later runs compare against.
 */
package com.norneno.domain.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norneno.data.SharedPrefUtil;
import com.norneno.data.ws.response.SendStaticResponse;
import com.norneno.domain.background.ILoadListener;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.utility.DomainUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class StatisticManager extends BaseManager{

    /**
     * These are keys in the class's own preferences file; city_id holds the branch id of the last
     * successful send.
     */
    private static final String REG_ID = "registration_id";
    private static final String APP_VERSION = "app_version";
    private static final String BRANCH_REG_ID = "city_id";
    private static final String DEFAULT_PUSH_TOKEN = "";

    private NorneNoController norneNoController;
    private Context context;
    private SharedPreferences preferences;

    public StatisticManager(Context context, NorneNoController norneNoController) {
        this.context = context;
        this.norneNoController = norneNoController;
        this.preferences = getGCMPreferences(context);
    }

    public void run(int branchId, boolean isForce) {
        if (DomainUtils.supportPush()) {
            String oldPushToken = preferences.getString(REG_ID, null);
            // A send is triggered by a forced run, a branch change, an unknown user id (0) or no
            // stored token (an empty one, sent when none could be had, counts as none).
            boolean needToSendData = (isForce || isChangedData(branchId) || TextUtils.isEmpty(oldPushToken));
            if (needToSendData) {
                updateToken(branchId, oldPushToken);
            }
        }
    }

    private void updateToken(int branchId, String oldPushToken) {
        // Without Google Play services an empty token is still sent, so the branch and user are
        // reported. A new token is requested only when none (or the empty one) is stored or the
        // app version changed.
        if (!isExistsGooglePlayServices()) {
            sendToken(DEFAULT_PUSH_TOKEN, branchId);
        } else if (TextUtils.isEmpty(oldPushToken) || isChangeAppVersion()) {
            registrationPushToken(branchId);
        } else {
            sendToken(oldPushToken, branchId);
        }
    }

    private boolean isChangedData(int branchId) {
        // This is -1 until a send succeeds, so a first run always counts as changed unless the
        // branch id is itself -1.
        int oldBranchId = preferences.getInt(BRANCH_REG_ID, -1);
        int userId = SharedPrefUtil.getUserId(context);
        return oldBranchId != branchId || userId == 0;
    }

    private boolean isExistsGooglePlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    private boolean isChangeAppVersion() {
        // A stored 0 means no version was saved yet, so a first run with a nonzero version code
        // requests a new token.
        int appVersion = preferences.getInt(APP_VERSION, 0);
        int currentVersion = DomainUtils.getCurrentAppVersionCode(context);
        return appVersion != currentVersion;
    }

    private void registrationPushToken(int branchId) {
        try {
            String token;
            String defaultSenderId = "YOUR_GCM_SENDER_ID";
            String type = "GCM";
            InstanceID instanceID = InstanceID.getInstance(context);
            // getToken does blocking network work. An IOException or SecurityException falls back
            // to sending the empty token, so the branch is still reported.
            token = instanceID.getToken(defaultSenderId, type);
            sendToken(token, branchId);
        } catch (IOException | SecurityException e) {
            CrashlyticsManager.logThrowable(e);
            sendToken(DEFAULT_PUSH_TOKEN, branchId);
        }
    }

    private void sendToken(final String pushToken, final int branchId) {
        // The latch turns the asynchronous controller call into a blocking one. This method
        // returns only after onFailure or onSuccess counts it down, or after the wait is
        // interrupted.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        norneNoController.sendStatistic(pushToken, new ILoadListener<SendStaticResponse>() {
            @Override
            public void onFailure(Exception exception) {
                CrashlyticsManager.logThrowable(exception);
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(SendStaticResponse answer) {
                // Nothing is saved on an unsuccessful answer, so the next run still sees the old
                // branch or token and sends again.
                if (answer.isSuccess()) {
                    saveInfo(pushToken, branchId);
                    SharedPrefUtil.saveUserId(context, answer.getClientId());
                }
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            CrashlyticsManager.logThrowable(e);
        }
    }

    private void saveInfo(String regId, int branchId) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // following run sees the new values.
        preferences.edit()
                .putString(REG_ID, regId)
                .putInt(BRANCH_REG_ID, branchId)
                .putInt(APP_VERSION, DomainUtils.getCurrentAppVersionCode(context))
                .apply();
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(StatisticManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
