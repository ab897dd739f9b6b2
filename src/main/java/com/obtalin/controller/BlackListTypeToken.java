/*
 * Gson type token carrying List<BlackListInfo> for deserializing JSON arrays.
 */
package com.obtalin.controller;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.BlackListInfo;

import java.util.List;

class BlackListTypeToken extends TypeToken<List<BlackListInfo>> {
    public BlackListTypeToken() {}
}
