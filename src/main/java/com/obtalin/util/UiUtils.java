/*
 * View helpers for screens: window-inset listeners that keep views clear of the system bars, step
 * buttons for a SeekBar, a drawn level badge, Glide loading of a work's song-box decoration, and
 * spinner setup from a string array. Each method works only on the views it is given and keeps no
 * state between calls.
 */
package com.obtalin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.obtalin.model.Accessory;
import com.obtalin.model.SongSummary;

import app.ui.NavigationBarMarginListener;
import app.ui.NavigationBarPaddingListener;
import app.ui.StatusBarInsetsListener;

public class UiUtils {
    /** Pages that move their content above the soft keyboard. */
    public interface IAdjustResizePage {
    }

    public static final Option<String> option = Option.memory("com.obtalin.util.UiUtils.option");

    //底部留出导航栏的高度
    public static void applyBottomInsets(View view) {
        // The margin read now is the layout's own, taken at this call and handed to the listener
        // as its base value; the view must already carry MarginLayoutParams, or the cast fails.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        ViewCompat.setOnApplyWindowInsetsListener(view, new NavigationBarMarginListener(mlp.bottomMargin));
    }

    public static void applyInsetPadding(View view) {
        if (view != null) {
            // The four paddings are read once, at this call, and passed to the listener as plain
            // values; later padding changes are not seen by it.
            ViewCompat.setOnApplyWindowInsetsListener(view, new NavigationBarPaddingListener(view.getPaddingLeft(),
                    view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
        }
    }

    //标题栏留出状态栏的高度
    public static void applyInsetPaddingMode(View view) {
        if (view != null) {
            // Same capture of the current paddings as applyInsetPadding, handed to the status-bar
            // listener instead.
            ViewCompat.setOnApplyWindowInsetsListener(view, new StatusBarInsetsListener(view.getPaddingLeft(),
                    view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(), 0));
        }
    }

    //-/+ 按钮每次把进度调一格，再通知 listener
    public static void bindStepButtons(final SeekBar bar, final View less, View more, final View.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by identity: a click on less steps
        // -1, any other click steps +1.
        View.OnClickListener step = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delta = v == less ? -1 : 1;
                // Clamped to [0, max]: with max 10 and progress 10, pressing more leaves 10, yet
                // the listener below is still told.
                bar.setProgress(Math.max(0, Math.min(bar.getMax(), bar.getProgress() + delta)));
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        if (less != null) {
            less.setOnClickListener(step);
        }
        if (more != null) {
            more.setOnClickListener(step);
        }
    }

    /**
     * Draws "Lv.<level>" in white, centred on an orange pill sized from the screen density: at
     * density 2 the text is 20px, the badge 32px tall and the text width plus 24px wide.
     */
    public static Bitmap createLevelBadge(int level, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        String text = "Lv." + level;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(10 * density);
        int width = (int) (paint.measureText(text) + 12 * density);
        int height = (int) (16 * density);
        // Math.max keeps both sides at least 1px, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.rgb(255, 153, 0));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half of ascent plus descent below the middle, so the glyphs' height,
        // not the baseline, is centred.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    //作品的歌曲盒装饰：有且显示时加载，否则隐藏
    public static void loadAccessoryImage(RequestManager glide, ImageView view, SongSummary info, String source) {
        Accessory accessory = info.accessory;
        // With no accessory, show off, or an empty url, the view is hidden, so a view bound before
        // never keeps an older decoration visible.
        if (accessory == null || !accessory.show || TextUtils.isEmpty(accessory.url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        glide.load(accessory.url).into(view);
    }

    public static void setSpinnerItems(Spinner spinner, int arrayRes, int itemLayout) {
        // createFromResource fills the spinner from a string-array resource, using itemLayout for
        // each row.
        spinner.setAdapter(ArrayAdapter.createFromResource(spinner.getContext(), arrayRes, itemLayout));
    }

    public static void setupSpinner(Spinner spinner, int arrayRes, int itemLayout) {
        setSpinnerItems(spinner, arrayRes, itemLayout);
    }
}
