package com.ck.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server: its URL and its form parameters.
 */
public class RequestBean {

    private String              url;
    /**
     * Insertion order is kept, so the form body lists parameters in addParam order. Re-adding a
     * key replaces its value but keeps its first position.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This is the live map, so changes made through it go into the request.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }
}
