/*
 * Compound view for a family's summary: avatar, family rank, honor rank, level, member count and
 * name, inflated from view_family_info into this LinearLayout. It sets no content itself; the
 * child views are exposed as public fields.
 */
package com.obtalin.family.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;

public class FamilyInfoView extends LinearLayout implements View.OnClickListener {

    public ImageView avatarView;
    public TextView familyRankView;
    public TextView honorRankView;
    public TextView levelView;
    public TextView membersView;
    public TextView nameView;


    public FamilyInfoView(Context context) {
        super(context);
        initViews();
    }

    public FamilyInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors run this. Each field is non-null afterwards only if the layout contains
     * its id, because findViewById returns null for a missing one.
     */
    public final void initViews(){
        inflate(getContext(), R.layout.view_family_info,this);
        avatarView = findViewById(R.id.avatar);
        familyRankView = findViewById(R.id.tv_family_rank);
        honorRankView = findViewById(R.id.tv_honor_rank);
        levelView = findViewById(R.id.tv_level);
        membersView = findViewById(R.id.tv_members);
        nameView = findViewById(R.id.tv_name);
    }


    @Override
    public final void onClick(View v) {
    }
}
