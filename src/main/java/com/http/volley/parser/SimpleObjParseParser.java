/*
 * Single-object counterpart of SimpleListParser. T is created through its no-argument constructor,
 * and toObject reads the whole reply rather than a sub-key, so T must know where its own fields
 * sit.
 */
package com.http.volley.parser;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

/**
 * Makes one T from the whole reply through its toObject.
 */
public class SimpleObjParseParser<T extends IJsonToObject> implements SongDataMgr.ResponseParser {
    public final Class<T> clazz;

    public SimpleObjParseParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parse(JSONObject response) throws Exception {
        T bean = clazz.newInstance();
        bean.toObject(response);
        return bean;
    }
}
