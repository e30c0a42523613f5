/*
 * Checks a request, then parses the response text.
 */
package org.xutils.http.app;

import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/** Stand-in for xUtils3's org.xutils.http.app.ResponseParser. */
public interface ResponseParser {
    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
