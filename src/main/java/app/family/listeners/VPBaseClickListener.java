/*
 * Forwards each click to VPBaseActivity.bindHeader, passing along the view that was clicked;
 * nothing else happens here.
 */
package app.family.listeners;

import android.view.View;

import com.obtalin.family.activity.VPBaseActivity;

public final class VPBaseClickListener implements View.OnClickListener {
    public final VPBaseActivity activity;

    public VPBaseClickListener(VPBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.bindHeader(view);
    }
}
