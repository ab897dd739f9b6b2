/*
 * On click, sends a happyagent.makeContract request through the binder's songDataMgr. The stored
 * position goes as singer and the binder's requestTag, read at click time, as fromPos, both as
 * strings.
 */
package app.ui;

import android.view.View;

import com.obtalin.util.HappyUserBinder;

public final class MakeContractClickListener implements View.OnClickListener {
    public final HappyUserBinder binder;
    public final int position;

    public MakeContractClickListener(HappyUserBinder binder, int position) {
        this.binder = binder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.binder.songDataMgr.sendRequest(null, "happyagent.makeContract",
                "cmd", "happyagent.makeContract",
                "singer", String.valueOf(this.position), "fromPos", String.valueOf(this.binder.requestTag));
    }
}
