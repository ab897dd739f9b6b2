package com.obtalin.family.dao;

import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.OnResponseListener;

public class FamilyDao extends BaseDao {

  public static FamilyDao instance;

  /**
   * Lazy singleton with no synchronization; calls from more than one thread may create more than
   * one instance.
   */
  public static FamilyDao getInstance() {
    if (null == instance) {
      instance = new FamilyDao();
    }
    return instance;
  }

  public static void editFamily(int favmilyId, String name, String desc, int limit, int joinType, long roomId, OnResponseListener listener) {

    String cmd = "family.editFamily";

    String _favmilyId = String.valueOf(favmilyId);
    // Free-text fields are URL-encoded before posting; numeric fields go through String.valueOf
    // unchanged.
    String _name = urlEncode(name);
    String _desc = urlEncode(desc);
    String _limit = String.valueOf(limit);
    String _joinType = String.valueOf(joinType);
    String _roomId = String.valueOf(roomId);

    // Parameters are passed as alternating key/value pairs, so any added key needs its value right
    // after it.
    post(listener,
            "cmd", cmd,
            "familyId", _favmilyId,
            "name", _name,
            "desc", _desc,
            "limit", _limit,
            "joinType", _joinType,
            "roomId", _roomId
    );
  }
}
