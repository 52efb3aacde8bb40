/*
 * Stand-in for the Google Play billing client's Inventory, which can't be had here: the products
 * and owned purchases that a store query found.
 */
package com.prirovik.hippo.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public Map<String, SkuDetails> getAllSkuDetails() {
        return mSkuMap;
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }
}
