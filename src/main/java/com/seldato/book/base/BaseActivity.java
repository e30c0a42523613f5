/*
 * Base screen for the app. Every activity derived from it joins the activity stack and the
 * EventBus in onCreate and leaves both in onDestroy, so app-wide events reach each live screen.
 * onBaseEvent turns those events into logout, toasts, a shared progress dialog, Bluetooth state
 * reactions and pen dialogs. The resumed flag, set in onResume and cleared in onPause, decides
 * which screen acts on the dialog events. The class also handles locale wrapping, the translucent
 * status bar and system UI flags, hiding and showing the keyboard, and a workaround for
 * translucent windows with a fixed orientation on API 26.
 */
package com.seldato.book.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.act.LoginActivity;
import com.seldato.book.ble.BleManager;
import com.seldato.book.holder.ParamHolder;
import com.seldato.book.log.LogManager;
import com.seldato.book.mgr.ActivityStackManager;
import com.seldato.book.mgr.PenConnectionMonitor;
import com.seldato.book.mgr.ToastHelper;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.dialog.AppDialog;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.LocaleUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so anonymous listeners and dialogs can reach the activity; it is
     * null before onCreate runs.
     */
    protected BaseActivity activity;
    /**
     * Created when the activity is constructed and bound to that thread's looper; showInput posts
     * its delayed work here.
     */
    protected Handler handler = new Handler();

    /**
     * Reads the platform's hidden Window styleable through reflection and asks
     * ActivityInfo.isTranslucentOrFloating whether the current theme is translucent or floating.
     * Any reflection failure is printed and reported as false, and then the orientation workaround
     * is skipped.
     */
    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] styleable = (int[]) windowField.get(null);
            final TypedArray typedArray = obtainStyledAttributes(styleable);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
            isTranslucentOrFloating.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    /**
     * Reaches Activity's private mActivityInfo by reflection and sets its screen orientation to
     * unspecified. It returns true only if every step succeeded; otherwise the exception is
     * printed and the orientation is left as it was.
     */
    private boolean clearFixedOrientation() {
        boolean result = false;
        try {
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) mActivityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfoField.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 (API 26 only) throws when a translucent or floating activity requests a
        // fixed orientation. The orientation is therefore cleared before super.onCreate runs that
        // check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            boolean result = clearFixedOrientation();
            com.log.util.LogUtils.debug("onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        activity = this;
        setTranslucentStatus();
        // The helper is created with request code 101 only when a subclass opts in. onDestroy
        // calls usesPermissionHelper again to unregister it, so the answer must stay the same for
        // the whole life of the activity.
        if (usesPermissionHelper()) {
            permissionHelper = new PenConnectionMonitor(activity, 101);
        }
        ActivityStackManager.getInstance().addActivity(this);
        // EventBus rejects a subscriber that has no @Subscribe method; onBaseEvent gives every
        // subclass at least one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // This is the same API 26 translucent check as in onCreate. On such screens the request is
        // dropped rather than forwarded, so they keep whatever orientation they already have.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            com.log.util.LogUtils.debug("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after inflation so ButterKnife can find the annotated views. If the layout
        // has a view with id parentlayout, tapping it hides the soft keyboard.
        ButterKnife.bind(this);
        View view = findViewById(R.id.parentlayout);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInput();
                }
            });
        }
    }

    /**
     * Sets the layout without ButterKnife binding and without the keyboard-hiding tap listener.
     */
    public void setContentViews(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed gates which events may show dialogs or share.
        resumed = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; the field itself is left set.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (usesPermissionHelper()) {
            permissionHelper.unregister(activity);
        }
        ActivityStackManager.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This is the default reaction to the Bluetooth on/off events from onBaseEvent: scanning stops
     * when Bluetooth becomes unavailable. Overrides should call super to keep that behaviour.
     */
    protected void onBleStateChange(boolean bleAvailable) {
        if (!bleAvailable) {
            BleManager.getInstance().stopScan();
        }
    }

    /**
     * longToast selects ToastHelper's long toast; false selects the short one.
     */
    public void showMessage(String msg, boolean longToast) {
        if (longToast) {
            ToastHelper.getInstance().showLongToast(msg);
        } else {
            ToastHelper.getInstance().showShortToast(msg);
        }
    }

    public void showShortMessage(String msg) {
        showMessage(msg, false);
    }

    public void showShortMessage(int resId) {
        showMessage(getString(resId), false);
    }

    /**
     * The single dialog shared by showProgress, dismissProgress and onDestroy. It is null until
     * one is shown and again after dismissProgress.
     */
    private ProgressDialog progressDialog = null;

    public void showProgress(final String msg, final boolean notCancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built only when none is showing, so repeated calls while one is
                // visible keep the first message. notCancelable true stops the back button from
                // closing it.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(activity, "", msg);
                    progressDialog.setCancelable(!notCancelable);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Only onBaseEvent calls this, on the main thread. Clearing the field lets the next
     * showProgress build a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Shows a confirmation dialog first. Only the confirm button calls UbApp's onTerminate and
     * stops LogManager.
     */
    public void quit() {
        new AppDialog(activity).setContent(R.string.exit_app)
                .setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UbApp.get().onTerminate();
                        LogManager.getInstance(getApplicationContext()).stop();
                    }
                }).show();

    }

    /**
     * Clears the stored session, resets Bluetooth and stops scanning. It then starts the login
     * screen and asks ActivityStackManager to finish every stacked activity.
     */
    public void outLogin() {
        UserManager.getInstance().clearSession();//清理当前session
        BleManager.getInstance().reset();
        BleManager.getInstance().stopScan();
        startActivity(new Intent(activity, LoginActivity.class));
        ActivityStackManager.getInstance().finishAll();
    }

    // 非全屏状态
    protected boolean isFullscreen() {
        // Subclasses return true to have onWindowFocusChanged also lay out under the status bar
        // and hide it.
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the activity creates its resources, so strings and
        // layouts resolve through the context that LocaleUtils.applyLocale returns.
        super.attachBaseContext(LocaleUtils.applyLocale(base));
    }

    /**
     * Starts as true, so events that arrive between onCreate and the first onResume still pass the
     * resumed checks.
     */
    protected boolean resumed = true;
    /**
     * Non-null only when usesPermissionHelper returns true.
     */
    private PenConnectionMonitor permissionHelper;

    protected void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19. With it, the window draws under the status
        // bar, and setStatusBar makes room for that.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Once the bar has been laid out, this grows it by the status bar height. For example, a 48 px
     * bar with a 24 px status bar becomes 72 px. Each call adds the height again, so call it only
     * once per view.
     */
    public void setStatusBar(final ViewGroup statusBar) {
        if (statusBar == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            final int statusBarHeight = AppUtils.getStatusBarHeight();
            // Posting waits for layout, so getHeight returns the measured height rather than 0.
            statusBar.post(new Runnable() {
                @Override
                public void run() {
                    int oldH = statusBar.getHeight();
                    ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                    layoutParams.height = oldH + statusBarHeight;
                    statusBar.setLayoutParams(layoutParams);
                }
            });

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus gain. With isFullscreen false, only a light
        // status bar, immersive mode and a stable layout are requested.
        if (hasFocus) {
            int flag;
            if (isFullscreen()) {
                flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Does nothing when no view holds focus or when the focused view has no window token.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) {
            return;
        }
        IBinder binder = v.getWindowToken();
        if (binder == null) {
            return;
        }
        imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showInput(final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && editText != null) {
            // Focus and the keyboard request run 500 ms later through handler. Nothing is posted
            // if the input service or editText is null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    imm.showSoftInput( editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }


    // 方法的返回值: false 没有用到PermissionHelper, true 使用到了
    protected boolean usesPermissionHelper() {
        // Subclasses return true to get a PenConnectionMonitor that is created in onCreate and
        // unregistered in onDestroy.
        return false;
    }

    /**
     * Runs on the main thread for every ParamHolder that is posted; ph.key picks the action, and
     * unknown keys are ignored. The toast and showProgress cases unbox ph.extra as a Boolean, so
     * posting either of them with a null extra throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(final ParamHolder ph) {
        switch (ph.key) {
            case "eventbus_token_fail":
                // Every stacked activity gets this event; the first one finishes all the others,
                // so only it opens the login screen.
                if (!isFinishing()) outLogin();
                break;
            case "eventbus_toast_message":
                // A null message falls back to an empty string.
                String msg = (String) ph.value;
                showMessage(msg == null ? "" : msg, (Boolean) ph.extra);
                break;
            case "eventbus_showProgress":
                String progressMsg = (String) ph.value;
                boolean notCancelable = (Boolean) ph.extra;
                if (resumed) {
                    showProgress(progressMsg, notCancelable);
                }
                break;
            case "eventbus_closeProgress":
                dismissProgress();
                break;
            case "eventbus_ble_change_open":
                onBleStateChange(true);
                break;
            case "eventbus_ble_change_close":
                onBleStateChange(false);
                break;
            case "eventbus_note_input_connect_password":
                if (resumed) {
                    showPasswordDialog();
                }
                break;
            case "eventbus_note_note36_await_confirm":
                if (resumed) {
                    showPenConfirmDialog();
                }
                break;
        }
    }


    // 电子书笔
    private void showPasswordDialog() {
        // Confirm broadcasts the typed password, and cancel or close broadcasts an empty string.
        // Both use the same action, limited to this app's package, so the receiver gets an answer
        // either way.
        final AppDialog dialog = new AppDialog(activity);
        dialog.setTitle(R.string.input_password);
        dialog.setPasswordInput();
        dialog.setRightButtonWithDismiss(R.string.confirm, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = dialog.getInputText();
                sendBroadcast(new Intent("note_input_connect_password").setPackage(getPackageName()).putExtra("pen_password", pwd));
                dialog.dismiss();
            }
        });
        dialog.setLeftAndCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("note_input_connect_password").setPackage(getPackageName()).putExtra("pen_password", ""));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showPenConfirmDialog() {
        // The dialog has only an OK button, so it informs the user and sends nothing back.
        new AppDialog(activity).setContent("请点击板上面的确认按钮").setOkButton().show();
    }
}
