/*
 * Feeds raw JSON replies to ResponseHandler.handle and records its two outputs side by side: the
 * callback's respSucc and respFail calls go into calls, and every ParamHolder posted on the
 * default EventBus goes into events.seen. handle clears both lists before each reply, so each
 * assertion sees only that reply's effects. The Events subscriber is registered before every test,
 * and the single test walks one reply per code path.
 */
package com.seldato.book.signin;

import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.holder.ParamHolder;
import com.seldato.book.net.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which replies reach the caller's success callback, which fail, and what the user is told. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest extends SignInTestBase {

    public static class Events {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(ParamHolder ph) {
            // A holder without a value is kept by its key alone, e.g. eventbus_closeProgress. A
            // toast becomes eventbus_toast_message:<text>, which is the form toast() builds for
            // the expected lists.
            seen.add(ph.value == null ? ph.key : ph.key + ":" + ph.value);
        }
    }

    private final List<String> calls = new ArrayList<>();
    private final Events events = new Events();
    /**
     * Each outcome becomes one string; the assertions expect result.data to print as the reply's
     * data JSON, e.g. {"token":"t"}.
     */
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void respSucc(String flag, int code, Result result) {
            calls.add("succ " + flag + " " + code + " " + result.data);
        }

        @Override
        public void respFail(String flag) {
            calls.add("fail " + flag);
        }
    };

    @Before
    public void listen() {
        EventBus.getDefault().register(events);
    }

    private void handle(String reply) {
        calls.clear();
        events.seen.clear();
        ResponseHandler.handle("tag", reply, callback);
    }

    /**
     * The expected entry for a toast of a string resource, with the text resolved through the test
     * application's resources.
     */
    private static String toast(int resId) {
        return "eventbus_toast_message:" + text(resId);
    }

    @Test
    public void repliesGoToTheRightPlace() {
        handle("{\"code\":0,\"data\":{\"token\":\"t\"}}");
        assertEquals("[succ tag 0 {\"token\":\"t\"}]", calls.toString());
        assertEquals("[]", events.seen.toString());

        // Code 20007 also reaches respSucc with its data, just as code 0 does.
        handle("{\"code\":20007,\"data\":{\"token\":\"w\"}}");
        assertEquals("[succ tag 20007 {\"token\":\"w\"}]", calls.toString());

        // A password error gives no callback at all; the user sees the app's own resource text,
        // not the server's msg, and then the progress closes.
        handle("{\"code\":30005,\"msg\":\"wrong password\"}");
        assertEquals("[]", calls.toString());
        assertEquals("[" + toast(R.string.resp_code_pwd_error) + ", eventbus_closeProgress]", events.seen.toString());

        // An expired login posts eventbus_token_fail between the toast and the closing of the
        // progress.
        handle("{\"code\":20001}");
        assertEquals("[" + toast(R.string.login_expired) + ", eventbus_token_fail, eventbus_closeProgress]",
                events.seen.toString());

        // Code 50002 gives the phone-taken message for data like this, while the other data below
        // ends in respFail.
        handle("{\"code\":50002,\"data\":\" phone number 已经被使用.\"}");
        assertEquals("[" + toast(R.string.resp_code_phone_already_reg) + ", eventbus_closeProgress]", events.seen.toString());
        handle("{\"code\":50002,\"data\":\"other\"}");
        assertEquals("[fail tag]", calls.toString());

        // For this code the server's msg is shown exactly as sent.
        handle("{\"code\":80103,\"msg\":\"server says no\"}");
        assertEquals("[eventbus_toast_message:server says no, eventbus_closeProgress]", events.seen.toString());

        // An unknown code fails the callback and only closes the progress, without any toast.
        handle("{\"code\":12345}");
        assertEquals("[fail tag]", calls.toString());
        assertEquals("[eventbus_closeProgress]", events.seen.toString());
    }
}
