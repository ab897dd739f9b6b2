/*
 * Captures the List<ExpendInfo> generic type so Gson can deserialize a typed list.
 */
package com.obtalin.model.datasource;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.ExpendInfo;

import java.util.List;

class ExpendListType extends TypeToken<List<ExpendInfo>> {
    public ExpendListType() {
    }
}
