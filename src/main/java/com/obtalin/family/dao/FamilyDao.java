/*
 * Builds family-related API requests. Each method sends a "cmd" name plus string-valued parameters
 * through BaseDao.post, and the caller's OnResponseListener receives the outcome. uploadFamilyPic
 * builds a request with an APIFactory builder instead, because it must attach a file. getInstance
 * lazily creates one shared instance. editFamily is static, while the other request methods are
 * instance methods.
 */
package com.obtalin.family.dao;

import com.obtalin.family.net.utils.APIFactory;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.url.URLConst;

import java.io.File;

public class FamilyDao extends BaseDao {

  public static FamilyDao instance;

  /**
   * Creates the shared instance on the first call and returns that same object on later calls.
   */
  public static FamilyDao getInstance() {
    if (null == instance) {
      instance = new FamilyDao();
    }
    return instance;
  }

  /**
   * Numbers are sent as decimal strings, for example roomId 1234567890123 becomes "1234567890123".
   * Only name and desc pass through urlEncode before posting.
   */
  public static void editFamily(int favmilyId, String name, String desc, int limit, int joinType, long roomId, OnResponseListener listener) {

    String cmd = "family.editFamily";

    String _favmilyId = String.valueOf(favmilyId);
    String _name = urlEncode(name);
    String _desc = urlEncode(desc);
    String _limit = String.valueOf(limit);
    String _joinType = String.valueOf(joinType);
    String _roomId = String.valueOf(roomId);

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

    public final void getFamily(OnResponseListener listener, int familyId) {
        post(listener, "cmd", "family._getFamily", "familyId", String.valueOf(familyId));
    }

    /**
     * page and qty are forwarded unchanged for the server to paginate, for example page 2 with qty
     * 20 is sent as "2" and "20".
     */
    public final void getFamilyDynamic(OnResponseListener listener, int familyId, int page, int qty) {
        post(listener, "cmd", "family._getFamilyDynamic", "familyId", String.valueOf(familyId),
                "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    public final void getFamilycontributeList(OnResponseListener listener, int familyId, int page, int qty) {
        post(listener, "cmd", "family._contributeList", "familyId", String.valueOf(familyId),
                "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    public final void getApplyJoinList(OnResponseListener listener, int familyId, int page, int qty) {
        post(listener, "cmd", "family.applyJoinList", "familyId", String.valueOf(familyId),
                "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    /** agree 1 accepts the application, 0 refuses it. */
    public final void reviewApply(OnResponseListener listener, int familyId, int applyId, int agree) {
        post(listener, "cmd", "family.reviewApplyJoin", "familyId", String.valueOf(familyId),
                "applyId", String.valueOf(applyId), "agree", String.valueOf(agree));
    }

    public final void checkSetUp(OnResponseListener listener) {
        post(listener, "cmd", "family.checkSetUp");
    }

    public final void getSetUpConditions(OnResponseListener listener) {
        post(listener, "cmd", "family.setUpConditions");
    }

    /**
     * Parameters and the file are added to the builder before execute. The picture goes under the
     * form field name "pic", and the request is sent to URLConst.api().
     */
    public final void uploadFamilyPic(int familyId, File pic, OnResponseListener listener) {
        APIFactory.Builder builder = newBuilder();
        builder.url = URLConst.api();
        builder.params.putAll(buildParams("cmd", "family._uploadFamilyPic", "familyId", String.valueOf(familyId)));
        builder.addFile(pic, "pic");
        builder.execute(listener);
    }

    /** The rooms the user may pick as the family's room. */
    public final void getRooms(OnResponseListener listener) {
        // This is the only method in the class that uses a "room." command rather than a "family."
        // one.
        post(listener, "cmd", "room.getRoomUserCtrl");
    }
}
