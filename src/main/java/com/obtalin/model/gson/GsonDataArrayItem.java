/*
 * Pairs a response code with a list of items of any type T, both given to the constructor.
 */
package com.obtalin.model.gson;

import java.util.List;

public class GsonDataArrayItem<T> {
    public int code;
    public List<T> data;

    public GsonDataArrayItem(int code, List<T> data) {
        this.code = code;
        this.data = data;
    }
}
