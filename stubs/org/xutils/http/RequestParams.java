/*
 * Holds a request's url, its parameters in insertion order, and the multipart, resume and
 * save-path options that HttpManager reads.
 */
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for xUtils3's org.xutils.http.RequestParams: url, parameters, multipart and download options. */
public class RequestParams {
    private final String uri;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean multipart;
    private boolean autoResume;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addParameter(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }
}
