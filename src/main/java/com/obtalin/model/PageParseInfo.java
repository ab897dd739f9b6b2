/*
 * Immutable bundle of what a page parser needs: the reply JSON, the key of its list, the class
 * each element becomes, and the two numbers that add up to the reported type.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

/**
 * One page reply to parse: the array under listKey in json becomes itemClass objects; the result
 * is reported to listeners as type baseType + type.
 */
public class PageParseInfo {
    public final JSONObject json;
    public final int type;
    public final int baseType;
    /**
     * Must implement IJsonToObject, so each element can be filled through toObject.
     */
    public final Class<? extends IJsonToObject> itemClass;
    public final String listKey;

    public PageParseInfo(JSONObject json, int type, int baseType, Class<? extends IJsonToObject> itemClass, String listKey) {
        this.json = json;
        this.type = type;
        this.baseType = baseType;
        this.itemClass = itemClass;
        this.listKey = listKey;
    }
}
