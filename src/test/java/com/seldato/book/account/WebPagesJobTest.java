/*
 * Checks how WebActivity pages are opened. togo with a title and a path starts WebActivity with a
 * url made of the base url, the path and lang=zh, and the WebView loads exactly that url under
 * that title. The test then fetches the url over HTTP to show the backend serves a page at that
 * path. togoTb sends a shop link to the shopping app's package when that package is installed.
 */
package com.seldato.book.account;

import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.seldato.book.R;
import com.seldato.book.act.AboutActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.mgr.UserManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void pageLoadsFromBaseUrlPathAndLanguage() throws Exception {
        signIn("Ann", false);
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebActivity.togo(from, "Privacy", "privacy");
        Intent open = Shadows.shadowOf(from).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // Robolectric's WebView loads nothing; its shadow records the last url passed to loadUrl.
        String url = Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(UserManager.getBaseUrl() + "privacy?lang=zh", url);
        assertEquals("Privacy", web.getTopTitle());

        // A real HTTP request from the test JVM, so the backend must answer at the base url.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as a single token.
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<h1>privacy"));
        }
    }

    @Test
    public void shopLinkOpensInTaobaoWhenInstalled() throws Exception {
        signIn("Ann", false);
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Installed in the shadow package manager, so togoTb finds the package.
        Shadows.shadowOf(from.getPackageManager()).installPackage(taobao);
        WebActivity.togoTb(from, "https://item.taobao.com/item.htm?id=1");
        Intent shop = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("com.taobao.taobao", shop.getComponent().getPackageName());
    }
}
