/*
 * Groups the references a search header works with: an adapter contract, the input and clear
 * button, a filter runnable with its handler, and a refresh callback.
 */
package com.obtalin.controller;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.obtalin.activity.SearchListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHeaderController {

    /**
     * Contract for an adapter that shows search results and can take a keyword, new data, a
     * loading flag and a list of items.
     */
    public interface AdapterWithSearchHeader<T> {
        void setKeyword(String keyword);

        void setData(List<T> data);

        void setLoading(boolean loading);

        ArrayList getItems();

        void setItems(ArrayList items1);
    }

    public interface SearchTextListener {
    }

    public AdapterWithSearchHeader adapter;
    public SearchListener refreshCallback;
    public View clearButton;
    public EditText searchInput;
    public SearchHeaderFilterRunnable filterTask;
    public Handler handler;
}
