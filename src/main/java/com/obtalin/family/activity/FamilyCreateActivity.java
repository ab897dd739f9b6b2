/*
 * Hosts the family create or edit screen, choosing the fragment from the type extra and using the
 * fragment back stack for navigation within the screen.
 */
package com.obtalin.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;

/**
 * 创建家族
 */

public class FamilyCreateActivity extends BaseActivity {
    public int type;
    public int familyId;

    /**
     * The type extra selects the screen: 0 adds the create fragment, 1 adds the edit fragment for
     * familyId, and any other value adds nothing.
     */
    public static Intent createIntent(Context context, int type, int familyId) {
        Intent intent = new Intent(context, FamilyCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("family_id", familyId);
        return intent;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_create);
        try {
            type = getIntent().getIntExtra("type", 0);
            familyId = getIntent().getIntExtra("family_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 0) {
            //创建家族
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new FamilyCreateFragment())
                    .commit();
        } else if (type == 1){
            //编辑家族
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, FamilyEditFragment.newInstance(familyId))
                    .commit();
        }

        enableBackCallback();
    }

    @Override
    public final boolean handleBackPressed() {
        // Back first pops any fragment on the back stack, such as the edit screen that
        // FamilyCreateFragment pushes after a successful check, and finishes only when the stack
        // is empty; returning true marks the press as handled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }
}
