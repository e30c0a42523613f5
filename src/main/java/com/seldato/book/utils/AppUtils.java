/*
 * Static helpers with no shared state. Each one reads from the Context it is given or from
 * UbApp.getContext(). Package lookups turn NameNotFoundException into a default of 0, an empty
 * string, null or false. The intent helpers add FLAG_ACTIVITY_NEW_TASK so they can start
 * activities from a context that is not an Activity.
 */
package com.seldato.book.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.seldato.book.R;
import com.seldato.book.mgr.MessageDispatcher;
import com.umeng.analytics.AnalyticsConfig;
import com.seldato.book.mgr.UbApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * App-wide helpers: package info, screen size, locale, dev mode, network state and intents.
 */
public class AppUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when this app's own package info cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Whether a package is installed is decided only by whether the lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The name of the process with this pid, from /proc; null when it can't be read.
     */
    public static String readProcessCmdline(int pid) {
        // cmdline holds the process arguments separated by NUL bytes; only the first one, the
        // process name, is kept.
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            // At most 256 bytes are read, so a longer name is cut off.
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            while (len < n && buf[len] != 0) len++;
            return len > 0 ? new String(buf, 0, len).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looked up by name among the system's dimension resources. The result is 0 when the id is
        // not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isChineseLanguage(Context context) {
        // Matches any Chinese locale. isZhCnLocale also requires the country CN: for example,
        // zh_TW passes this check but not that one.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isZhCnLocale() {
        // Reads the application context's configuration, not that of a particular activity.
        Locale locale = UbApp.getContext().getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    /**
     * Dev mode is switched on and off by VersionClickListener.
     */
    public static boolean isDevMode(Context context) {
        // Reads the boolean preference DEVMODE_FLAG, which is false when it has never been saved.
        return PreferenceUtil.loadBooleanOr(context, "DEVMODE_FLAG", false);
    }

    public static boolean isChannel52() {
        // Compares the channel string that the Umeng AnalyticsConfig reports for the application.
        return "52".equals(AnalyticsConfig.getChannel(UbApp.getContext()));
    }

    /**
     * Returns true, after telling the user, when there is no network; a request failure is then
     * explained by it.
     */
    public static boolean handleNetError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        // The toast is already shown when true is returned, so callers only need to stop.
        MessageDispatcher.showToast(R.string.net_unavailable);
        return true;
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(context, new File(path)), "application/vnd.android.package-archive");
        // The read-permission flag is passed along with the data uri to the activity that handles
        // the install.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openMarket(Context context) {
        // The market: scheme is opened by whatever store app handles it. startActivity throws
        // ActivityNotFoundException when no app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label; only the text matters.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
