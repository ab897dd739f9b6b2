/*
 * Turns @-mention tokens in message text into highlighted, clickable spans. MessageSpanDecoder
 * finds tokens with getPattern, picks this decoder through matches, and then calls decorate with
 * an AtParams that holds the known mentioned users. A token becomes clickable only when its name
 * matches one of those users; otherwise it is appended as plain text.
 */
package app.alravex.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.util.AtTextWatcher;

import java.util.ArrayList;

public class AtSpanDecoder implements ISpanDecoder {
    public final static int highlightColor = Color.parseColor("#FFF95D");

    @Override
    public final boolean matches(String str) {
        return str.startsWith("@");
    }

    @Override
    public final String getPattern() {
        // An at sign, then one or more characters other than U+2005, ended by a U+2005 four-per-em
        // space, so names may contain ordinary spaces.
        return "@([^\\u2005]+)\\u2005";
    }

    @Override
    public final void decorate(Paint.FontMetricsInt fontMetrics, SimplifySpanBuilder builder, String str, Object extra) {
        // Any extra that is not an AtParams, including null, skips the lookup and falls through to
        // plain text.
        AtParams params = extra instanceof AtParams ? (AtParams) extra : null;
        if (params != null && params.users != null && params.users.size() > 0) {
            AtTextWatcher.AtUser atUser = null;
            // Drops the leading @ and the trailing U+2005; for example, @Bob followed by U+2005
            // gives Bob.
            String name = str.substring(1, str.length() - 1); // "@xxx "
            for (AtTextWatcher.AtUser u : params.users) {
                // Null entries are skipped, and the first user whose nick equals the name wins, so
                // later duplicates are ignored.
                if (u != null && TextUtils.equals(name, u.nick)) {
                    atUser = u;
                    break;
                }
            }
            if (atUser != null) {
                int userId = atUser.uid;
                String userName = atUser.nick;

                TextUnit unit = new TextUnit(str);
                unit.textColor = highlightColor;
                unit.gravity = 2;
                unit.clickableUnit = new ClickableUnit(new AtClickListener(params.atListener, userId, userName));
                builder.append(unit);
                return;
            }
        }
        builder.appendText(str);
    }

    public static class AtParams {
        public ArrayList<AtTextWatcher.AtUser> users;
        public KtvLiveFragment atListener;

        public AtParams() {
            throw null;
        }

        public AtParams(int i) {}
    }

    public interface AtListener {
        void onAtClicked(long userId, String userName);
    }
}
