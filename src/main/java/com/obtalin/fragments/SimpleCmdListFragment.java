/*
 * Base for lists loaded from one server command. onCreate reads the command name from the "CMD"
 * argument, and createDataSource builds a BaseVolleySource for it against the API base URL. Each
 * query is built through appendParams, which by default adds the page and a fixed quantity of 30
 * and which subclasses extend. Each response goes to the subclass parseResponse.
 */
package com.obtalin.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.datasource.BaseVolleySource;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class SimpleCmdListFragment<BEAN>
        extends SimpleListFragment<BEAN> {
    public String cmd;

    /**
     * Adds the command under "CMD" to the common arguments from createArguments, which is where
     * onCreate reads it.
     */
    public static Bundle newArguments(String url,
                                      boolean autoLoadData,
                                      boolean pullToRefresh,
                                      boolean autoLoadMore,
                                      String emptyTips) {
        final Bundle arguments = createArguments(autoLoadData, pullToRefresh, autoLoadMore, emptyTips);
        arguments.putString("CMD", url);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            cmd = args.getString("CMD");
        }
    }

    @Override
    public final IAsyncDataSource<List<BEAN>> createDataSource() {
        // cmd is captured when the source is created, so onCreate must have run first.
        return new BaseVolleySource<BEAN>(com.obtalin.url.URLConst.api(), cmd, false) {
            @Override
            public final String buildQuery(int page) {
                URLParam param = new URLParam(cacheKey);
                // Subclass overrides of appendParams can add parameters to every page request.
                appendParams(cacheKey, param, page);
                return param.buildEncodedQuery(true);
            }

            @Override
            public final List<BEAN> parseResponse(
                    ResponseSender<List<BEAN>> sender, boolean pullDownToRefresh, JSONObject response) {
                // When the fragment's view is gone, the sender is marked cancelled and an empty
                // list is returned, so the subclass parser never runs for a detached view.
                if (getView() == null) {
                    sender.cancelled = true;
                    return new ArrayList<>();
                }
                return SimpleCmdListFragment.this.parseResponse(response);
            }
        };
    }

    public void appendParams(String cacheKey, URLParam param, final int page) {
        param.putString("page", String.valueOf(page));
        // Every page asks for 30 items, with the page number sent as text.
        param.putString("qty", String.valueOf(30));
    }

    public abstract ArrayList<BEAN> parseResponse(JSONObject response);
}
