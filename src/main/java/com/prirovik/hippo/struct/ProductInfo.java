/*
 * Describes a store product by id, description, title, localized price text, product type and
 * integer price, converting it to and from a JSONObject. encode writes the strings that are not
 * null and always writes both ints; decode overwrites the constructor defaults only for keys that
 * are present.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class ProductInfo{
    public String productId;
    public String description;
    public String title;
    public String localePrice;
    public int productType;
    public int price;

    public ProductInfo(){
        productId = null;
        description = null;
        title = null;
        localePrice = null;
        // productType defaults to 2, so a JSON object without productType decodes as 2 rather than
        // 0, while a missing price decodes as 0.
        productType = 2;
        price = 0;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (productId != null){
                retObj.put("productId", productId);
            }
            if (description != null){
                retObj.put("description", description);
            }
            if (title != null){
                retObj.put("title", title);
            }
            if (localePrice != null){
                retObj.put("localePrice", localePrice);
            }
            // Both ints are always written, so an encoded product decodes back with the same
            // productType even when it is 0.
            retObj.put("productType", productType);
            retObj.put("price", price);
        } catch(Exception ex){
            Util.log("exception while Serialize ProductInfo, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * A read failure or a null obj is logged and returns null. When the call comes from
     * PARAMProductArray.decode, that null is stored as the array element.
     */
    public static ProductInfo decode(JSONObject obj) {
        ProductInfo ret = null;
        try {
            ret = new ProductInfo();
            if (obj.has("productId")){
                String field = obj.getString("productId");
                ret.productId = field;
            }
            if (obj.has("description")){
                String field = obj.getString("description");
                ret.description = field;
            }
            if (obj.has("title")){
                String field = obj.getString("title");
                ret.title = field;
            }
            if (obj.has("localePrice")){
                String field = obj.getString("localePrice");
                ret.localePrice = field;
            }
            if (obj.has("productType")){
                int field = obj.getInt("productType");
                ret.productType = field;
            }
            if (obj.has("price")){
                int field = obj.getInt("price");
                ret.price = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize ProductInfo, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}
