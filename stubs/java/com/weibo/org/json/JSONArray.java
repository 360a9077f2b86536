/*
 * Stand-in for the Weibo SDK's com.weibo.org.json.JSONArray: an org.json.JSONArray whose
 * getJSONObject throws this package's JSONException and hands back this package's object.
 */
package com.weibo.org.json;

import java.util.ArrayList;
import java.util.List;

public class JSONArray extends org.json.JSONArray {

    JSONArray(org.json.JSONArray a) {
        super(values(a));
    }

    private static List<Object> values(org.json.JSONArray a) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.opt(i));
        }
        return l;
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(super.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
