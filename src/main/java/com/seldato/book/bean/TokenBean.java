/*
 * Holds a token string, two long time values and the linked UserWechat. The xUtils HttpResponse
 * annotation routes parsing of this type through the nested JsonResponseParser.
 */
package com.seldato.book.bean;

import com.log.util.LogUtils;

import java.lang.reflect.Type;

import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

@HttpResponse(parser = TokenBean.JsonResponseParser.class)
public class TokenBean {
    public String token;
    public long create_time;
    public long expire;
    public UserWechat user_info;

    public static class JsonResponseParser implements ResponseParser {

        @Override
        public void checkResponse(UriRequest request) throws Throwable {

        }

        @Override
        public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {

            // parse only writes the raw response body to the log and returns null, so no TokenBean
            // is built here.
            LogUtils.d(result);
            return null;
        }
    }
}
