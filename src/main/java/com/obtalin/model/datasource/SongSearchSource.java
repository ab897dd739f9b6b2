/*
 * Song search source that adds the keyword field as the "string" parameter on top of the inherited
 * page, qty and haveNew parameters.
 */
package com.obtalin.model.datasource;

import com.obtalin.url.URLParam;

public class SongSearchSource extends SongInfoSource {

    public String keyword;

    public SongSearchSource(String cacheKey, boolean cacheable) {
        super(cacheKey, cacheable);
    }


    @Override
    public final URLParam buildPageParam(int page) {
        URLParam param = super.buildPageParam(page);
        param.putString("string", keyword);
        return param;
    }

}
