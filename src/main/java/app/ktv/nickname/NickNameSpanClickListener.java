/*
 * Connects a clickable nickname span in the chat to the adapter's nickname listener. On a click it
 * passes the user id and nickname captured at construction, and ignores the widget and span text.
 */
package app.ktv.nickname;

import android.widget.TextView;

import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;
import com.obtalin.ktv.adapter.KtvChatAdapter;
import com.obtalin.ktv.beans.SimpleUserInfo;

public final class NickNameSpanClickListener implements OnClickableSpanListener {

    public final KtvChatAdapter.OnNickNameClickListener listener;
    public final SimpleUserInfo userInfo;

    public NickNameSpanClickListener(KtvChatAdapter.OnNickNameClickListener listener, SimpleUserInfo userInfo) {
        this.listener = listener;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(TextView widget, String spanText) {
        // A null listener makes clicks no-ops; when a listener is set, userInfo must be non-null.
        if (listener != null) {
            listener.onAtClicked(userInfo.userId, userInfo.nickname);
        }
    }
}
