package com.ct.nhld.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a login: state 1 success, 2 cancel, anything else failed. toString is what the game gets.
 */
public class QGUserHolder {
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final int FAILED = 3;

    private final int stateCode;
    private final String msg;

    public QGUserHolder(int stateCode, String msg) {
        this.stateCode = stateCode;
        this.msg = msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", stateCode).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
