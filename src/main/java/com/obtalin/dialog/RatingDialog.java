/*
 * Bottom, full-width rating dialog for one event, configured by the data (EventDataInfo), songId
 * and show_type arguments. showType 1 inflates the read-only comment stub with the user's stars,
 * rank and judge count. Any other type inflates the no-comment stub, where type 3 hides the stars;
 * otherwise a star tap opens an Alert wired to submit or reset listeners. Responses arrive through
 * SongDataMgr, registered in onCreate with the "event.judge" filter: a success with code 0 updates
 * score, rank and counts and switches to showType 1, while an error resets myStar. Dismissal
 * removes that listener and posts ClientEvent 1064.
 */
package com.obtalin.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.component.RatingBar;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.EventDataInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.StatusCodeUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.RatingResetListener;
import listeners.RatingSubmitListener;

public class RatingDialog extends DialogFragment implements  View.OnClickListener, SongDataMgr.DataListener {

    /**
     * The default of 2 applies only without arguments. With a bundle that lacks show_type, getInt
     * gives 0, which also takes the no-comment path with stars visible.
     */
    public int showType = 2;
    public EventDataInfo dataInfo;
    public long songId;
    public TextView currentLevelText;
    public TextView totalCommentText;
    public ViewStub commentStub;
    public ViewStub noCommentStub;
    public RatingBar ratingBar;
    public DisplayMetrics displayMetrics;
    public ImageView decorationsImage;
    public View noCommentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.DialogStyle_Transparent);
        displayMetrics = getResources().getDisplayMetrics();
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataInfo = bundle.getParcelable("data");
            songId = bundle.getLong("songId");
            showType = bundle.getInt("show_type");
        }
        DataFilter filter = BundleAndFilterFactory.filterFor("event.judge");
        SongDataMgr.getInstance().addListener(this, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rating, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the full display pixel width captured in onCreate.
        lp.width = displayMetrics.widthPixels ;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // Set on every resume, so each call replaces the previous dismiss listener.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissAllowingStateLoss();
                SongDataMgr.getInstance().removeListener(RatingDialog.this);
                EventBus.getDefault().post(new ClientEvent(1064,null));
            }
        });
        // Changes to lp only reach the window once they are written back here.
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.img_close).setOnClickListener(this);
        decorationsImage = getView().findViewById(R.id.img_decorations);
        commentStub = getView().findViewById(R.id.vs_comment);
        noCommentStub = getView().findViewById(R.id.vs_no_comment);
        setupRatingView();
    }

    public void setupRatingView() {
        if (showType == 1) {
            decorationsImage.setVisibility(View.VISIBLE);
            // Each ViewStub can inflate once. The comment stub is inflated either on first setup
            // with type 1 or later from onSuccess after the no-comment stub was used.
            View v = commentStub.inflate();
            currentLevelText = v.findViewById(R.id.tv_current_level);
            totalCommentText = v.findViewById(R.id.tv_total_comment);
            ratingBar = v.findViewById(R.id.rb_star);
            ratingBar.setClickable(false);
            Drawable starFillDrawable = getResources().getDrawable(R.drawable.dlg_rating_star_press);
            ratingBar.setStarImageSize(starFillDrawable.getIntrinsicWidth());
            ratingBar.setStarFillDrawable(starFillDrawable);
            ratingBar.setStarEmptyDrawable(getResources().getDrawable(R.drawable.dlg_rating_star_normal));
            ratingBar.setStar(dataInfo.myStar);
            String rank = getString(R.string.format_my_current_rank, dataInfo.rank);
            // The formatted rank string is parsed as HTML, so markup in the string resource is
            // rendered.
            currentLevelText.setText(Html.fromHtml(rank));
            totalCommentText.setText(getString(R.string.format_has_comment, dataInfo.judgeCount));
        } else {
            decorationsImage.setVisibility(View.INVISIBLE);
            noCommentView = noCommentStub.inflate();
            TextView hintText = noCommentView.findViewById(R.id.tv_hint);
            ratingBar = noCommentView.findViewById(R.id.rb_star);
            Drawable starFillDrawable = getResources().getDrawable(R.drawable.dlg_rating_star_press);
            ratingBar.setStarImageSize(starFillDrawable.getIntrinsicWidth());
            ratingBar.setStarFillDrawable(starFillDrawable);
            ratingBar.setStarEmptyDrawable(getResources().getDrawable(R.drawable.dlg_rating_star_normal));
            ratingBar.setClickable(true);
            ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChange(final int star) {
                    Spanned span = Html.fromHtml(getString(R.string.rating_confirm_tips, star));
                    Alert.Builder builder = new Alert.Builder(getActivity());
                    builder.message = span;
                    // The Alert's cancel-click slot holds the submit listener for the chosen star,
                    // and its callback holds the reset listener.
                    builder.cancelClickListener = new RatingSubmitListener(RatingDialog.this, star);
                    builder.callback = new RatingResetListener(RatingDialog.this);
                    builder.show();
                }
            });
            if (showType == 3) {
                hintText.setText(getString(R.string.event_comment_no_star));
                ratingBar.setVisibility(View.GONE);
            } else {
                hintText.setText(getString(R.string.event_comment_need_you));
                ratingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_close) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Commits allowing state loss, so showing works even after the host has saved its state;
     * closing likewise uses dismissAllowingStateLoss.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSuccess(Object obj, String tag) {
        if (ratingBar != null) {
            // Star taps are re-enabled when any success response arrives, whatever its code.
            ratingBar.setClickable(true);
        }
        JSONObject jo = (JSONObject) obj;
        if (jo != null && jo.optInt("code") == 0) {
            String data = jo.optString("data");
            try {
                JSONObject dataJo = new JSONObject(data);
                dataInfo.score = dataJo.optInt("score");
                dataInfo.rank = dataJo.optInt("rank");
                // Counts are adjusted locally rather than read from the response. For example,
                // judgeCount 4 and judgeNum 2 become 5 and 1.
                dataInfo.judgeCount++;
                dataInfo.judgeNum--;
                showType = 1;
                // Rebuilding with type 1 inflates the comment stub, and the no-comment view is
                // then hidden so only the result layout remains.
                setupRatingView();
                noCommentView.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String tag, ResponseError error) {
        // Clears the locally chosen star before showing the error.
        dataInfo.myStar = 0;
        StatusCodeUtils.showVolleyError(error);
    }
}
