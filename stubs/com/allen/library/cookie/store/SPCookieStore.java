package com.allen.library.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Stand-in for com.allen.library.cookie.store.SPCookieStore: cookies kept per host in SharedPreferences. */
public class SPCookieStore implements CookieJar {
    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("rxhttp_cookie", Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Set<String> saved = new HashSet<>(prefs.getStringSet(url.host(), new HashSet<String>()));
        for (Cookie c : cookies) {
            // Cookies are only added, never replaced by name as the library's store does, so an
            // old and a renewed one both load.
            saved.add(c.toString());
        }
        prefs.edit().putStringSet(url.host(), saved).apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String s : prefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie c = Cookie.parse(url, s);
            if (c != null && c.expiresAt() > System.currentTimeMillis()) cookies.add(c);
        }
        return cookies;
    }
}
