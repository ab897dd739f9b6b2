/*
 * Submits a new family when the create confirmation is tapped. It closes and clears the fragment's
 * confirm dialog and shows loading, then sends a multipart request carrying the cover image file
 * and the family.setUpFamily parameters; the fragment's createResponseListener receives the
 * result. Name, description, member limit and join type are captured at construction, so later
 * edits in the form are not included.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.family.activity.FamilyEditFragment;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.net.utils.APIFactory;
import com.obtalin.family.net.utils.BaseDao;

import java.io.File;
import java.util.HashMap;

public final class CreateFamilyListener implements View.OnClickListener {
    public final FamilyEditFragment fragment;
    public final String name;
    public final int limit;
    public final String description;
    public final int joinType;

    public CreateFamilyListener(FamilyEditFragment fragment, String name, String description, int limit, int joinType) {
        this.fragment = fragment;
        this.name = name;
        this.description = description;
        this.limit = limit;
        this.joinType = joinType;
    }

    @Override
    public final void onClick(View view) {
        FamilyEditFragment fragment = this.fragment;
        AlertDialog alertDialog = fragment.confirmDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Nulling the field after dismissing means a later click that finds no dialog goes
            // straight on to the request.
            fragment.confirmDialog = null;
        }
        fragment.showLoadingDialog(true);
        FamilyDao.getInstance();
        File file = new File(fragment.coverPath);
        // Uploads the cover image together with the new family's details.
        APIFactory.Builder builder = BaseDao.newBuilder();
        builder.url = com.obtalin.url.URLConst.api();
        // Name and description go through BaseDao.encode, while the numeric fields are sent as
        // decimal strings; for example, a limit of 50 becomes "50".
        HashMap map = BaseDao.buildParams(new String[]{"cmd", "family.setUpFamily", "name", BaseDao.encode(name), "desc", BaseDao.encode(description), "limit", String.valueOf(limit), "joinType", String.valueOf(joinType), "roomId", String.valueOf(fragment.kroomId)});
        builder.params.putAll(map);
        // The cover image is attached under the form field name pic.
        builder.addFile(file, "pic");
        builder.execute(fragment.createResponseListener);
    }
}
