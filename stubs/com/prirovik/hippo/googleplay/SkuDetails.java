/*
 * Stand-in for the Google Play billing client's SkuDetails, which can't be had here: a product's
 * details as the store describes them in JSON.
 */
package com.prirovik.hippo.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mType;
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mType = itemType;
        mSku = json.optString("productId");
        mPrice = json.optString("price");
        mTitle = json.optString("title");
        mDescription = json.optString("description");
    }

    public String getType() {
        return mType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
