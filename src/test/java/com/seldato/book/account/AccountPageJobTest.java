/*
 * Checks the Me tab of the main screen for a signed-in user. It shows the nickname, leaves out the
 * device row while the account has no pen, and redraws after an eventbus_updateuser event. The
 * test takes the user map from AccountSteps.signIn, changes it and saves it as the local session,
 * and only then posts the event, so the tab finds the new record when it reacts. Each row is
 * checked by the activity intent its click starts. For the web rows the check is the url extra,
 * built from the base url, a path and the language code.
 */
package com.seldato.book.account;

import static com.seldato.book.Steps.text;
import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.act.AboutActivity;
import com.seldato.book.act.BindActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.act.UserInfoActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.bean.UserBean;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.UserManager;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AccountPageJobTest {

    @Test
    public void accountTabShowsUserAndPenAndOpensItsPages() throws Exception {
        Map<String, Object> server = signIn("Ann", false);
        // Granted before the activity is built, so any permission check made during setup already
        // sees it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.idle();
        assertEquals("Ann", text(main, R.id.tv_name));
        // signIn was called with withPen false, so the pens list is empty and no device row exists
        // yet; findViewById gives null.
        assertNull(main.findViewById(R.id.ll_device));
        // With no pen, the add row is present and its click starts BindActivity.
        assertEquals(BindActivity.class.getName(), click(main, R.id.ll_device_add).getComponent().getClassName());

        // The profile screen posts eventbus_updateuser after saving; the tab then shows the new
        // name and the first bound pen.
        server.put("nickname", "Bob");
        // A one-pen list replaces the empty one, so after the event the device row must appear.
        server.put("pens", JSON.parseArray("[{\"uban_name\":\"UB101\",\"mac\":\"AA:01\"}]"));
        // Turning the map into JSON and back into a UserBean gives the session the same fields as
        // the record; the second argument is passed as null.
        UserManager.getInstance().saveSession(JSON.parseObject(JSON.toJSONString(server), UserBean.class), null);
        EventBus.getDefault().post(new NamedValue("eventbus_updateuser"));
        Steps.idle();
        assertEquals("Bob", text(main, R.id.tv_name));
        assertNotNull(main.findViewById(R.id.ll_device));

        Intent help = click(main, R.id.hint_item_layout);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // Help is the base url plus the path and lang=zh; LanguageJobTest shows the same builder
        // giving lang=en only after English is chosen.
        assertEquals(UserManager.getBaseUrl() + "helper?lang=zh", help.getStringExtra("url"));
        assertEquals(UserManager.getBaseUrl() + "helper/feedback?lang=zh",
                click(main, R.id.suggest_item_layout).getStringExtra("url"));
        assertEquals(SettingActivity.class.getName(), click(main, R.id.set_item_layout).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(main, R.id.about_item_layout).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), click(main, R.id.ll_user).getComponent().getClassName());
    }
}
