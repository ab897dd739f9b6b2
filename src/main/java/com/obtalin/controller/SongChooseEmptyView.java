/*
 * Loading wrapper for the song-choose list whose empty state shows a layout with a feedback
 * button. The button opens WebViewActivity on a search feedback page. The page's query carries the
 * user's token and uid and the device maker and model, and the view gets a localized title.
 */
package com.obtalin.controller;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.model.TokenInfo;
import com.obtalin.template.LoadingViewWrapper;

import java.util.Locale;

public final class SongChooseEmptyView extends LoadingViewWrapper {

    public final SongChooseListController controller;

    public SongChooseEmptyView(SongChooseListController controller) {
        this.controller = controller;
    }

    @Override
    public final void showEmptyView() {
        // The empty layout is inflated anew on each call, and a fresh click listener is set on it.
        View emptyView = varyViewHelper.inflate(R.layout.cube_melody_load_empty);
        View viewFeedBack = emptyView.findViewById(R.id.feed_back);
        viewFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = controller.fragment.getActivity();
                // The fragment may be detached, in which case getActivity returns null and the
                // click does nothing.
                if (activity != null) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    TokenInfo tokenInfo = AppData.instance.tokenInfo;
                    // The URL is formatted with the default locale, and the uid goes through %d,
                    // so it must be an integer type.
                    String url = String.format(Locale.getDefault(), "https://feedback.example/app/searchFeedback/index.php?token=%s&uid=%d&vendor=%s&model=%s", tokenInfo.token, tokenInfo.uid, Build.MANUFACTURER, Build.MODEL);
                    intent.putExtra("ACTION_WEBVIEW_URL", url);
                    intent.putExtra("ACTION_WEBVIEW_TITLE", activity.getString(R.string.search_melody_feedback));
                    activity.startActivity(intent);
                }

            }
        });
        varyViewHelper.showLayout(emptyView);
    }
}
