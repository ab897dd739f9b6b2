/*
 * Implementers copy values out of the given JSONObject into their own fields and return nothing.
 */
package com.obtalin.template;

import org.json.JSONObject;

//将JsonObject转为javabean
public interface IJsonToObject {
    void toObject(JSONObject jsonObject);
}
