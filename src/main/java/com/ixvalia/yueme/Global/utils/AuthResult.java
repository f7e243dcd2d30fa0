/*
 * Pulls the resultStatus entry out of a raw string map and keeps it, optionally with one leading
 * "{" and one trailing "}" removed. A null map, or a map without that key, leaves getResultStatus
 * returning null.
 */
package com.ixvalia.yueme.Global.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果，resultStatus为"9000"时表示支付成功
 */
public class AuthResult {

    private String resultStatus;

    /**
     * @param rawResult      PayTask返回的结果
     * @param removeBrackets 是否去掉结果值两端的大括号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = getValue(rawResult.get(key), removeBrackets);
            }
        }
    }

    private String getValue(String value, boolean removeBrackets) {
        if (value == null) {
            return null;
        }
        // Each brace is stripped on its own and at most once, so "{9000}" and "{9000" both become
        // "9000", and "{{9000}}" becomes "{9000}".
        if (removeBrackets) {
            if (value.startsWith("{")) {
                value = value.substring(1);
            }
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
