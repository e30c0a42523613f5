/*
 * Holds the signed-in session as a lazily created singleton: the user and token live in memory and
 * are mirrored to preferences, so they survive restarts and are reloaded on first access. The pens
 * field and user.pens are kept as the same list, and every pen change goes back through
 * saveSession, which re-links them and persists the user. Static helpers build server URLs from a
 * stored base-URL index, resolve the current user or guest id, and format phone numbers using the
 * stored country index.
 */
package com.seldato.book.mgr;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.bean.CountryBean;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.bean.UbPen;
import com.seldato.book.bean.UserBean;
import com.seldato.book.ble.BleManager;
import com.seldato.book.c.StyleConfig;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.CountryUtils;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.utils.TimeUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserManager {

    private static volatile UserManager instance;

    public static int screenWidth;
    public static int screenHeight;

    private UserBean user;

    private String token;

    private List<UbPen> pens = new ArrayList<>();

    private List<CountryBean> countries;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a token passed to saveSession is cached; the preference fallback is read again on every
     * call until then.
     */
    public String getToken() {
        if (token != null) {
            return token;
        }

        return PreferenceUtil.loadString(UbApp.getContext(), "USER_TOKEN");
    }

    /**
     * Either argument may be null to update only the other. Assigning pens from user.pens re-links
     * the two, which updatePens relies on to switch to the new list.
     */
    public void saveSession(UserBean user, String token) {
        if (user != null) {
            this.user = user;
            this.pens = this.user.pens;
            PreferenceUtil.saveString(UbApp.getContext(), "USER_BEAN+", JSON.toJSONString(this.user));
        }
        if (token != null) {
            this.token = token;
            PreferenceUtil.saveString(UbApp.getContext(), "USER_TOKEN", token);
        }
    }

    public UserBean getUser() {
        // Loads from preferences only while no user is in memory, so the crash-report user id is
        // set once per load rather than on every call.
        if (user == null) {
            String userStr = PreferenceUtil.loadString(UbApp.getContext(), "USER_BEAN+");
            if (!TextUtils.isEmpty(userStr)) {
                user = JSON.parseObject(userStr, UserBean.class);
                this.pens = this.user.pens;
            }

            if (user != null) {
                CrashReport.setUserId(user.id);
            }
        }
        return user;
    }

    /**
     * The pens list is not touched here; only the three preference keys and the in-memory user and
     * token are dropped.
     */
    public void clearSession() {
        token = null;
        user = null;
        PreferenceUtil.removeValue(UbApp.getContext(), "USER_TOKEN");
        PreferenceUtil.removeValue(UbApp.getContext(), "USER_BEAN+");
        PreferenceUtil.removeValue(UbApp.getContext(), "USER_NAME");
    }

    public List<UbPen> getPens() {
        // Sorts the shared list in place and returns that same list, so callers see and change the
        // stored pens.
        Collections.sort(pens);
        return pens;
    }

    public boolean isDeviceBound(UbDevice device) {
        if (device == null) {
            return false;
        }
        if (!UserManager.hasBoundPen()) {
            return false;
        }
        // Matches by pen MAC against the user's stored pens; hasBoundPen has already ensured a
        // user exists.
        for (UbPen pen : UserManager.getInstance().getUser().pens) {
            if (TextUtils.equals(device.getPenMac(), pen.mac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a loaded user, since this.user is written directly. A pen with the same MAC is
     * removed and the new record appended, so a re-saved pen moves to the end until getPens sorts
     * it.
     */
    public void savePen(UbDevice device) {
        UbPen pen = new UbPen();
        pen.mac = device.getPenMac();
        pen.uban_name = device.getUbName();
        pen.device_name = device.getName();
        pen.battery = device.battery;
        pen.version = device.fwVersion;

        UbPen findPen = null;
        for (UbPen existing : pens) {
            if (TextUtils.equals(existing.mac, device.getPenMac())) {
                findPen = existing;
                break;
            }
        }

        if (findPen != null) {
            pens.remove(findPen);
        }
        pens.add(pen);

        this.user.pens = this.pens;
        saveSession(this.user, null);
    }

    public void removePen(UbPen pen) {
        UbPen findPen = null;
        for (UbPen existing : pens) {
            if (TextUtils.equals(existing.mac, pen.mac)) {
                findPen = existing;
                break;
            }
        }

        if (findPen != null) {
            pens.remove(findPen);
        }
        this.user.pens = this.pens;
        saveSession(this.user, null);
    }

    /**
     * Battery values are copied from old entries with the same MAC into newPens; all other fields
     * come from newPens. saveSession then points the pens field at newPens.
     */
    public void updatePens(List<UbPen> newPens) {
        for (UbPen old : pens) {
            for (UbPen pen : newPens) {
                if (TextUtils.equals(old.mac, pen.mac)) {
                    pen.battery = old.battery;
                }
            }
        }

        this.user.pens = newPens;
        saveSession(this.user, null);
    }

    public List<CountryBean> getCountries() {
        // An empty list is treated like a missing one and triggers a reload.
        if (countries == null || countries.isEmpty()) {
            countries = CountryUtils.loadCountries();
        }

        return countries;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Falls back to the guest id whenever no user can be loaded, which isLoggedIn relies on.
     */
    public static String getCurrentUserId() {
        UserBean user = UserManager.getInstance().getUser();
        if (user == null) {
            return StyleConfig.guestUserId;
        }

        return user.id;
    }

    public static boolean isCurrentUser(String userId) {
        return TextUtils.equals(userId, UserManager.getCurrentUserId());
    }

    public static String getBaseUrl() {
        // The stored index, default 0, selects one entry from the baseUrl string array.
        int baseUrlIndex = PreferenceUtil.loadIntOr(UbApp.getContext(), "BASEURL_INDEX", 0);
        return UbApp.getContext().getResources().getStringArray(R.array.baseUrl)[baseUrlIndex];
    }

    public static String getApiUrl() {
        return UserManager.getBaseUrl() + "api/v1/";
    }

    public static boolean isLoggedIn() {
        return !TextUtils.equals(UserManager.getCurrentUserId(), StyleConfig.guestUserId);
    }

    public static boolean hasBoundPen() {
        UserBean u = UserManager.getInstance().getUser();
        return u != null && !u.pens.isEmpty();
    }

    public static boolean isPenConnected(UbPen pen) {
        return BleManager.getInstance().isConnecting() &&
                TextUtils.equals(pen.mac, BleManager.getInstance().getDevice().getPenMac());
    }

    public static String getCountryLabel() {
        int countryIndex = PreferenceUtil.loadIntOr(UbApp.getContext(), "COUNTRY_INDEX", 0);
        CountryBean country = UserManager.getInstance().getCountries().get(countryIndex);
        String countryName = AppUtils.isZhCnLocale() ? country.name_zh : country.name_en;
        return countryName + "(+" + country.code + ")";
    }

    /**
     * Index 0 leaves the number unchanged; otherwise a country with code 81 turns 9012345678 into
     * 00819012345678.
     */
    public static String addCountryPrefix(String mobile) {
        int countryIndex = PreferenceUtil.loadIntOr(UbApp.getContext(), "COUNTRY_INDEX", 0);
        if (countryIndex == 0) {
            return mobile;
        }
        CountryBean country = UserManager.getInstance().getCountries().get(countryIndex);
        return "00" + country.code + mobile;
    }

    /**
     * Returns the previously saved time and stores now in its place, so the first call ever
     * returns the current time, and each later call returns the time of the call before it.
     */
    public static String getLastRefreshTime() {
        String savedTime = PreferenceUtil.loadString(UbApp.getContext(), "LAST_REFRESH_TIME");
        String currentTime = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        if (TextUtils.isEmpty(savedTime)) {
            savedTime = currentTime;
        }
        PreferenceUtil.saveString(UbApp.getContext(), "LAST_REFRESH_TIME", currentTime);
        return savedTime;
    }

    public static void deleteUserFolder(String folder) {
        FileUtils.deleteByPath(StoragePaths.getRootDir() + folder + File.separator, true);
    }
}
