/*
 * Marks a result type with its ResponseParser.
 */
package org.xutils.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for xUtils3's @HttpResponse: names the parser of a response type. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponse {
    Class<? extends org.xutils.http.app.ResponseParser> parser();
}
