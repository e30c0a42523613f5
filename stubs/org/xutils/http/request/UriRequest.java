package org.xutils.http.request;

/** Stand-in for xUtils3's org.xutils.http.request.UriRequest: the request a ResponseParser checks. */
public class UriRequest {
}
