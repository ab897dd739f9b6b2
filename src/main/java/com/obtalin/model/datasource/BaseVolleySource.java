/*
 * Loads pages of a list from one URL with an OkHttp form POST and can read the first page back
 * from a JSON cache file. requestPage builds the body from the subclass's buildQuery, enqueues the
 * call with a VolleyCallback and returns an OkHttpHandle holding the call. Both network and cached
 * JSON go through the subclass's parseResponse. The response path updates pageIndex, hasMore and
 * responseCount, which loadMore and hasMore then read back.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.EmptyResponseSender;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.component.ultraptr.mvc.IDataCacheLoader;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.OkHttpHandle;
import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.manager.CacheManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.AesEncryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public abstract class BaseVolleySource<T> implements IAsyncDataSource<List<T>>, IDataCacheLoader<List<T>> {
    public int pageIndex;
    public boolean hasMore;
    public boolean firstLoad;
    public int responseCount;
    public final boolean cacheable;
    public OnResultListener resultListener;
    public int pageSize;
    public final String url;
    public final String cacheKey;
    public boolean scoped;

    /**
     * Defaults are first load pending, page 0, pageSize 16, and responseCount -1 so that the list
     * size decides hasMore until parseResponse sets a count.
     */
    public BaseVolleySource(String url, String cacheKey, boolean cacheable) {
        this.firstLoad = true;
        this.pageIndex = 0;
        this.responseCount = -1;
        this.pageSize = 16;
        this.url = url;
        this.cacheable = cacheable;
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }

    @Override
    public RequestHandle refresh(ResponseSender<List<T>> sender) throws Exception {
        return this.requestPage(sender, 0);
    }

    @Override
    public List<T> loadCache(boolean z) {
        return this.loadFromCache(z);
    }

    @Override
    public final RequestHandle loadMore(ResponseSender<List<T>> sender) throws Exception {
        // pageIndex is advanced only after a successful response, so a failed loadMore asks for
        // the same page again.
        return this.requestPage(sender, this.pageIndex);
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public List<T> loadFromCache(boolean loadFromCache) {
        // Reduces to (loadFromCache || firstLoad) && cacheable: without the flag, only the first
        // call reads the file.
        if ((loadFromCache || (!loadFromCache && this.firstLoad)) && this.cacheable) {
            JSONObject cacheJson = CacheManager.readJson(CacheManager.instance.getCacheFile(this.getCacheKey(), this.scoped));
            // firstLoad is cleared once the file is read, even when readJson returns null.
            this.firstLoad = false;
            if (cacheJson != null) {
                // Cached data is parsed with an EmptyResponseSender and fromCache true, so
                // subclasses can tell it apart from fresh data.
                return this.parseResponse(new EmptyResponseSender<List<T>>(), true, cacheJson);
            }
        }
        return null;
    }

    public abstract String buildQuery(int pageIndex);

    public RequestHandle requestPage(ResponseSender<List<T>> sender, int pageIndex) throws Exception {
        String query = this.buildQuery(pageIndex);
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("param", query);
        // The mask is a digest of the query followed by a fixed salt
        postData.put("mask", AesEncryUtils.sha1Hex(query.concat("YOUR_MASK_SALT")));
        Request.Builder builder = new Request.Builder();
        builder.url(this.url);
        FormBody.Builder formB = new FormBody.Builder();
        Set<String> keyset = postData.keySet();
        for (String key : keyset) {
            String v = postData.get(key);
            if (v == null) continue;
            formB.add(key, v);
        }
        builder.method("POST", formB.build());
        // The tag pairs the cache key with a page descriptor; page 2 with pageSize 16 gives
        // "page=2&qty=16".
        String pageQuery = "page=".concat(String.valueOf(pageIndex)) + "&qty=" + this.pageSize;
        builder.tag(new String[]{this.cacheKey, pageQuery});
        Request req = builder.build();
        OkHttpClient client = SongDataMgr.getInstance().httpClient;
        Call call = client.newCall(req);
        // The sender must be an MVCHelper.DataResponseSender or this cast throws; the callback
        // keeps pageIndex so the response is tied to the page requested.
        call.enqueue(new VolleyCallback(this, (MVCHelper.DataResponseSender) sender, pageIndex));
        OkHttpHandle handle = new OkHttpHandle();
        handle.call = call;
        return handle;
    }

    /**
     * Hook called after each page attempt, with a null list when the request failed.
     */
    public void onPageLoaded(List<T> list, boolean hasNext) {
    }

    public abstract List<T> parseResponse(ResponseSender<List<T>> sender, boolean fromCache, JSONObject data);

    public static interface OnResultListener {
        public void onResult(JSONObject data);
    }

}
