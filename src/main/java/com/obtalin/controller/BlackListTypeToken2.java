/*
 * Gson type token that captures the generic type List<BlackListInfo> for reading a JSON array.
 */
package com.obtalin.controller;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.BlackListInfo;

import java.util.List;

class BlackListTypeToken2 extends TypeToken<List<BlackListInfo>> {
    public BlackListTypeToken2() {
    }
}
