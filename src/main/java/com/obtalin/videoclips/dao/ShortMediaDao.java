package com.obtalin.videoclips.dao;

import com.obtalin.family.net.utils.BaseDao;

public class ShortMediaDao extends BaseDao {
    /**
     * Created lazily on first call; there is no locking, so two threads could each create one.
     */
    public static ShortMediaDao instance;


    public static ShortMediaDao getInstance() {
        if(instance == null){
            instance = new ShortMediaDao();
        }
        return instance;
    }
}
