/*
 * Sets up app-wide state at process start and serves user data to the rest of the app. onCreate
 * opens preferences first, since the debug flag, the H5 callbacks and the getters below read them,
 * then loads version data, logging, the H5 container and the statistics timer. Token, nickname and
 * avatar are read from preferences once and cached in static fields until reset or resetUserInfo
 * clears them; the user id is re-read on every call.
 */
package com.mirelin.pianostudy;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.web.container.H5Manager;
import com.cc.web.container.module.H5AppInfoModule;
import com.dianping.logan.Logan;
import com.mirelin.common.constant.Constant;
import com.mirelin.common.models.StudentModel;
import com.mirelin.common.utils.AppVersionUtil;
import com.mirelin.common.utils.DeviceUtil;
import com.mirelin.common.utils.NetUtil;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.utils.StatictisEventUtil;

import java.util.LinkedList;
import java.util.UUID;

public class MainApplication extends Application {
    public static LinkedList<AppCompatActivity> linkedList = new LinkedList<>();
    public static StudentModel myAccount;
    public static String pushClientId;
    public static boolean isPost = false;
    public static String appVersion;
    public static int buildCode;

    // 内存中的用户信息，为空时从 preferences 读取
    private static String token, nickName, avatar;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        Constant.IS_DEBUG = PreferenceHelper.getBoolean("PRE_USER_IS_DEBUG", Constant.IS_DEBUG);
        String[] version = AppVersionUtil.getVersionData(this);
        appVersion = version[0];
        // version[1] must be numeric text, or parseInt throws and startup fails.
        buildCode = Integer.parseInt(version[1]);

        Logan.init(this);

        // These callbacks run later, when the container asks, so the token and network type
        // reflect that moment rather than startup.
        H5Manager.init(this, new H5AppInfoModule() {
            @Override public String getAppKey() { return Constant.getAppKey(); }
            @Override public String getAppChannel() { return null; }
            @Override public String getBundleId() { return null; }
            @Override public String getAccessToken() { return getToken(); }
            @Override public String getDeviceId() { return getDeviceNumber(MainApplication.this); }
            @Override public String getNetType() { return String.valueOf(NetUtil.getNetworkState(MainApplication.this)); }
        });

        StatictisEventUtil.initTimer();
    }

    public static String getToken() {
        // An empty string is cached too, so a logged-out user hits preferences only once until
        // reset.
        if (token == null) {
            token = PreferenceHelper.getString("PRE_USER_TOKEN", "");
        }
        return token;
    }

    public static String getUserNickName() {
        if (nickName == null) {
            nickName = PreferenceHelper.getString("PRE_USER_NICK_NAME", "");
        }
        return nickName;
    }

    public static String getUserAvatar() {
        if (avatar == null) {
            avatar = PreferenceHelper.getString("PRE_USER_AVATAR", "");
        }
        return avatar;
    }

    public static int getUserID() {
        return PreferenceHelper.getInt("PRE_USER_ID", 0);
    }

    /**
     * 设备号：首次生成后保存
     */
    public static String getDeviceNumber(Context context) {
        // Falls back from the stored value to DeviceUtil, then to a random UUID, and saves the
        // result, so later calls return the same number.
        String deviceNumber = PreferenceHelper.getString("PRE_DEVICE_NUMBER", "");
        if (TextUtils.isEmpty(deviceNumber)) {
            deviceNumber = DeviceUtil.getDeviceId(context);
            if (TextUtils.isEmpty(deviceNumber)) {
                deviceNumber = UUID.randomUUID().toString();
            }
            PreferenceHelper.applyString("PRE_DEVICE_NUMBER", deviceNumber);
        }
        return deviceNumber;
    }

    // 登录状态变化（登录、退出、过期）后清除内存中的用户数据
    public static void reset() {
        // isPost and myAccount are cleared along with the cached user strings.
        token = null;
        resetUserInfo();
        myAccount = null;
        isPost = false;
    }

    // 用户资料保存后重新读取
    public static void resetUserInfo() {
        nickName = null;
        avatar = null;
    }
}
