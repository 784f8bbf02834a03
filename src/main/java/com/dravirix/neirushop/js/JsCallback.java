/*
 * Builds JavaScript calls to functions that the loaded page defines and runs them in the
 * XWalkView, logging each script first. String arguments go through toJsArgument, so JSON text
 * arrives as a JS value and any other text as a quoted string literal. Boolean and int arguments
 * are concatenated in directly.
 */
package com.dravirix.neirushop.js;

import android.webkit.ValueCallback;

import com.dravirix.neirushop.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xwalk.core.XWalkView;

public class JsCallback {

    private XWalkView mXWalkView;

    public JsCallback(XWalkView xWalkView) {
        this.mXWalkView = xWalkView;
    }

    public void setupRefreshUrl(String url) {
        evaluateJavascript("setupRefreshUrl(" + toJsArgument(url) + ");");
    }

    public void onKeyBack() {
        evaluateJavascript("onKeyBack();");
    }

    public void androidJsCallback(String param) {
        evaluateJavascript("androidJsCallback(" + toJsArgument(param) + ");");
    }

    public void androidJsCallback(boolean param) {
        evaluateJavascript("androidJsCallback(" + param + ");");
    }

    public void androidJsCallback(int param) {
        evaluateJavascript("androidJsCallback(" + param + ");");
    }

    public void onPushNotification(String extra) {
        evaluateJavascript("onPushNotification(" + toJsArgument(extra) + ");");
    }

    /**
     * For example, "{\"a\":1}" and "[1]" pass through as object and array literals, and "42",
     * "true" and "null" pass as bare values. A quoted "\"hi\"" or "'hi'" is re-quoted with double
     * quotes. Any other text, including bare words like hello that the tokener reads as strings,
     * is quoted from the untrimmed original.
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        String trimmed = value.trim();
        try {
            Object parsed = new JSONTokener(trimmed).nextValue();
            if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                return parsed.toString();
            }
            if (parsed instanceof Number || parsed instanceof Boolean || parsed == JSONObject.NULL) {
                return String.valueOf(parsed);
            }
            if (parsed instanceof String && (trimmed.startsWith("\"") || trimmed.startsWith("'"))) {
                return JSONObject.quote((String) parsed);
            }
        } catch (JSONException e) {
            // not JSON, passed on as a string literal
        }
        return JSONObject.quote(value);
    }


    public void evaluateJavascript(String javascript) {
        evaluateJavascript(javascript, null);
    }


    public void evaluateJavascript(String javascript, ValueCallback<String> callback) {
        // Without a view, scripts are dropped without being logged.
        if (mXWalkView != null) {
            LogUtils.i("evaluateJavascript--->" + javascript);
            mXWalkView.evaluateJavascript(javascript, callback);
        }
    }
}
