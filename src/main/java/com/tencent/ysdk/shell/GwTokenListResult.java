/*
 * Reads the gateway token and token list out of a reply JSON, on top of the base result fields,
 * and exposes them as parsed.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway token list for a phone OAuth: one token per mobile network, and the gateway token.
 */
public class GwTokenListResult extends ResultData {
    private final List<String> tokenList = new ArrayList<String>();
    private String gwToken = "";

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A null reply keeps gwToken as "" and the list empty.
        if (json == null) {
            return;
        }
        gwToken = json.optString("gwToken");
        JSONArray list = json.optJSONArray("tokenList");
        // A missing tokenList adds nothing. Tokens are appended, so parsing twice keeps both sets.
        for (int i = 0; list != null && i < list.length(); i++) {
            tokenList.add(list.optString(i));
        }
    }

    public List<String> getTokenList() {
        return tokenList;
    }

    public String getGwToken() {
        return gwToken;
    }

    @Override
    public String toString() {
        return "GwTokenListResult{ret=" + resultCode + ", gwToken='" + gwToken + "', tokenList=" + tokenList + "}";
    }
}
