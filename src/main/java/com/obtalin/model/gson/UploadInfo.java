/*
 * Holds per-block success flags, an auth string and a block count, and toString renders the whole
 * object as JSON through Gson.
 */
package com.obtalin.model.gson;

import com.google.gson.Gson;
import com.utils.IKeepClazz;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传 sdk 上报需要的参数
 */

public class UploadInfo implements IKeepClazz {
    public List<Boolean> isSuccesses = new ArrayList<>();
    public String auth;
    public int blockCount;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
