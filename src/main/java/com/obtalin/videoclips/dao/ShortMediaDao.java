/*
 * A lazily created shared instance whose getShortAudioAuthor passes the response listener and the
 * varargs parameters unchanged to BaseDao.request.
 */
package com.obtalin.videoclips.dao;

import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.utils.LifeCycleResponseListener;

public class ShortMediaDao extends BaseDao {
    public static ShortMediaDao instance;


    public static ShortMediaDao getInstance() {
        if(instance == null){
            instance = new ShortMediaDao();
        }
        return instance;
    }

    public final void getShortAudioAuthor(LifeCycleResponseListener listener, String... params) {
        request(listener, params);
    }
}
