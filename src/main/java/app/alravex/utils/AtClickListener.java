/*
 * Click handler for an @-mention span. It stores the mentioned user's id and name and passes them
 * to an AtListener when the span is tapped.
 */
package app.alravex.utils;

import android.widget.TextView;

import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;

public final class AtClickListener implements OnClickableSpanListener {
    public final AtSpanDecoder.AtListener listener;
    public final int userId;
    public final String userName;

    public AtClickListener(AtSpanDecoder.AtListener listener, int userId, String userName) {
        this.listener = listener;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public final void onClick(TextView textView, String s) {
        // The tapped span text is ignored, and a null listener makes the click do nothing.
        if(listener != null) {
            listener.onAtClicked(userId, userName);
        }
    }
}
