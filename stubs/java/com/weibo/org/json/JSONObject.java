/*
 * Stand-in for the Weibo SDK's com.weibo.org.json.JSONObject: an org.json.JSONObject whose
 * getters throw this package's JSONException and hand back this package's objects and arrays.
 */
package com.weibo.org.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the five getters below are wrapped. Other inherited getters, such as getLong, still throw
 * org.json.JSONException, and optJSONObject gives plain org.json objects, whereas the SDK's own
 * JSON classes use their own types throughout.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject(String json) throws JSONException {
        super(fields(parse(json)));
    }

    JSONObject(org.json.JSONObject o) {
        super(fields(o));
    }

    private static org.json.JSONObject parse(String json) throws JSONException {
        try {
            return new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    private static Map<String, Object> fields(org.json.JSONObject o) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            m.put(k, o.opt(k));
        }
        return m;
    }

    @Override
    public String getString(String name) throws JSONException {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public int getInt(String name) throws JSONException {
        try {
            return super.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        try {
            return super.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(super.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(super.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
