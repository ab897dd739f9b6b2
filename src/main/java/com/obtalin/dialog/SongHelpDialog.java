/*
 * Shows a full-screen, step-by-step tutorial dialog driven by a string array, where index selects
 * which entry is shown and -2 selects an overview that lists all middle entries as tappable links.
 * onCreate builds that linked overview and measures the close button, and onViewCreated binds the
 * views. updateView then sets the text, the labels, the listeners and the visibility of the two
 * buttons from index. Button listeners and the link spans move index forward, jump to an entry, or
 * replay an animated GIF for the current entry through showGif. Touching the background or the
 * close icon dismisses the dialog.
 */
package com.obtalin.dialog;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.obtalin.R;

import listeners.SongHelpCloseListener;
import listeners.SongHelpNegativeListener;
import listeners.SongHelpPositiveListener;

// 教程
public class SongHelpDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Tutorial texts from the song_help_content array; the first and last entries only appear as
     * single pages, while the middle ones also appear in the overview.
     */
    public String[] contents;
    /**
     * Formatted with index to get a raw resource field name, e.g. index 2 gives song_help_2.
     */
    public final String resNameFormat = "song_help_%s";

    /**
     * Current step: 0 to contents.length - 1 shows that entry and -2 shows the linked overview; it
     * starts at 0, so the first entry is shown first.
     */
    public int index;
    public ImageView gifView;
    public LinearLayout bgLayout;
    public TextView contentView;
    public ImageView logoView;
    public RelativeLayout containerLayout;
    public LinearLayout buttonLayout;
    public Button oneButton;
    public Button twoButton;
    /**
     * Set in onCreate; used as the container's margin on every side and as the negative offset of
     * the close icon.
     */
    public int margin; // 圈圈图片宽度的一半
    public DisplayMetrics displayMetrics;

    /**
     * Overview text built once in onCreate; each middle entry carries an IndexSpan, so tapping it
     * opens that entry.
     */
    public final SpannableStringBuilder contentSpan = new SpannableStringBuilder();

    public SongHelpDialog() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog不显示标题栏
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);

        // Appends each middle entry (not the first or last), spans it with its own index, and
        // separates entries with a blank line.
        contents = getResources().getStringArray(R.array.song_help_content);
        int count = contents.length;
        int start = 0;
        for (int i = 0; i < count; i++) {
            if (i <= 0 || i >= (count - 1)) {
                continue;
            }
            String content = contents[i];
            SpannableStringBuilder span = contentSpan;
            span.append(content);
            // start tracks where this entry begins: with entries of length 5 and 7, the first span
            // is [0,5), two newlines follow, so the second span is [7,14).
            int end = start + content.length();
            span.setSpan(new IndexSpan(i), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // count - 2 is the last index included, so no trailing blank line follows it.
            if (i != (count - 2)) {
                span.append("\n");
                span.append("\n");
            }

            start = span.length();
        }

        // get the width
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes only the bitmap bounds, so outWidth is filled without allocating pixels and
        // decodeResource returns null here.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_song_help_close, opts);
        // Half the close image's width, e.g. 48 pixels gives 24; integer division drops an odd
        // pixel.
        margin = opts.outWidth / 2;

        // Kept for the 20 dp button margin in updateView and the full-screen window size in
        // onResume.
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_song_help, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A touch on the outer layout reaches onTouch, which dismisses the dialog.
        view.findViewById(R.id.rl_base).setOnTouchListener(this);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_button_layout);
        gifView = (ImageView) view.findViewById(R.id.img_gif);
        gifView.setOnClickListener(this);
        bgLayout = (LinearLayout) view.findViewById(R.id.song_help_bg);
        containerLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Insets the container by margin on each side to leave room for the close icon, which sits
        // margin outside the container's top-right corner.
        containerParams.topMargin = containerParams.leftMargin = containerParams.bottomMargin = containerParams.rightMargin = margin;
        containerLayout.setLayoutParams(containerParams);
        ImageView closeIcon = (ImageView) view.findViewById(R.id.img_close);
        closeIcon.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        // Needed so that taps on the IndexSpan links reach their onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        logoView = (ImageView) view.findViewById(R.id.img_logo);
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Negative margins plus top and right alignment to the container centre the close icon on
        // the container's top-right corner, since margin is half its width.
        closeIconParams.topMargin = closeIconParams.rightMargin = -margin;
        closeIconParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_container);
        closeIconParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rl_container);
        closeIcon.setLayoutParams(closeIconParams);

        oneButton = (Button) view.findViewById(R.id.btn_one);
        twoButton = (Button) view.findViewById(R.id.btn_two);
        // Every view must be bound before updateView, which reads them for the current index.
        updateView();
    }

    /**
     * Set on the first button for middle entries: plays the GIF for the current index, then offers
     * a next button that advances index and a re-see button that replays the GIF.
     */
    public final View.OnClickListener browseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGif(true);
            oneButton.setVisibility(View.VISIBLE);
            twoButton.setVisibility(View.VISIBLE);
            setButtonLabels(R.string.song_help_next, R.string.song_help_re_see);
            View.OnClickListener listener1 = new NextClickListener();
            View.OnClickListener listener2 = reviewListener;
            oneButton.setOnClickListener(listener1);
            if (null != listener2) {
                twoButton.setOnClickListener(listener2);
            }
        }
    };
    /**
     * Replays the current entry's GIF; the buttons stay as browseListener left them.
     */
    public final View.OnClickListener reviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGif(true);
        }
    };
    public final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * At -2, shows the overview with one browse button and a 20 dp bottom margin; otherwise shows
     * contents[index] centred with the logo and picks buttons by position (first, last or middle).
     * index must be -2 or within contents, else contents[index] throws.
     */
    public final void updateView() {
        int labelA, labelB;
        View.OnClickListener listenerA, listenerB;
        // 1 shows the second button and 0 hides it; only the middle-entry case clears it.
        int countA = 1;

        if (index == -2) {
            logoView.setVisibility(View.GONE);
            contentView.setGravity(Gravity.LEFT | Gravity.TOP);
            contentView.setText(contentSpan);
        } else {
            logoView.setVisibility(View.VISIBLE);
            contentView.setText(contents[index]);
            contentView.setGravity(Gravity.CENTER);
        }

        if (index == -2) {
            oneButton.setVisibility(View.VISIBLE);
            twoButton.setVisibility(View.GONE);
            setButtonLabels(R.string.song_help_order_browse, 0);
            oneButton.setOnClickListener(new SongHelpPositiveListener(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 20 dp to pixels, rounded, e.g. density 2.75 gives 55.5, which becomes 55.
            params.bottomMargin = (int) (displayMetrics.density * 20.0F + 0.5F);
            buttonLayout.setLayoutParams(params);
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Other pages drop the overview's 20 dp bottom margin.
        params.bottomMargin = 0;
        buttonLayout.setLayoutParams(params);

        // First entry: one button hands off to SongHelpNegativeListener, and the other advances to
        // entry 1.
        if (index == 0) {
            labelA = R.string.song_help_select_order;
            listenerA = new SongHelpNegativeListener(this);
            labelB = R.string.song_help_order_browse;
            listenerB = new NextClickListener();
        } else if (index == contents.length - 1) {
            index = -2;
            labelA = R.string.song_help_list;
            listenerA = new SongHelpCloseListener(this);
            labelB = R.string.song_help_close;
            listenerB = closeListener;
        } else {
            // Middle entry: a single button that plays the GIF through browseListener; labelB of 0
            // leaves the second label unchanged.
            labelA = R.string.song_help_go_to_see;
            listenerA = browseListener;
            labelB = 0;
            listenerB = null;
            countA = 0;
        }

        if (null != listenerA) {
            oneButton.setOnClickListener(listenerA);
        }
        if (null != listenerB) {
            twoButton.setOnClickListener(listenerB);
        }
        setButtonLabels(labelA, labelB);
        oneButton.setVisibility(View.VISIBLE);
        twoButton.setVisibility(countA == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A label of 0 or less leaves that button's text as it was, so callers pass 0 to skip a
     * button.
     */
    public final void setButtonLabels(int labelA, int labelB) {
        if (labelA > 0) {
            oneButton.setText(getString(labelA));
        }
        if (labelB > 0) {
            twoButton.setText(labelB);
        }
    }

    /**
     * With true, loads the raw GIF resource for index into gifView and shows it in place of the
     * background text; with false, reverses the two visibilities.
     */
    public final void showGif(boolean show) {
        if (show) {
            if (index >= 0 && index <= contents.length) {
                final String resName = String.format(resNameFormat, index);
                int resId = 0;
                try {
                    // Looks up the static R.raw field by name through reflection, where getInt
                    // ignores its argument for a static field; a missing field throws, is printed,
                    // and leaves resId at 0.
                    resId = R.raw.class.getDeclaredField(resName).getInt(resName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no resource found nothing is loaded, but gifView is still made visible
                // below.
                if (resId > 0) {
                    Glide.with(this).asGif().load(resId).into(gifView);
                }
            }
            gifView.setVisibility(View.VISIBLE);
            bgLayout.setVisibility(View.GONE);
        } else {
            gifView.setVisibility(View.GONE);
            bgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the close icon and the GIF view, both registered in onViewCreated; tapping the GIF
     * returns to the background text.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            this.dismiss();
        } else if (id == R.id.img_gif) {
            showGif(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the window to the full display in pixels; the change takes effect only through
        // setAttributes below.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // nothing to do on dismiss
            }
        });
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Dismisses on ACTION_DOWN and consumes that event; any other action returns false and is not
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = MotionEventCompat.getActionMasked(motionEvent);
        boolean result = false;
        if (action != MotionEvent.ACTION_DOWN) {
            return result;
        }
        dismiss();
        return true;
    }

    public interface DismissListener {

    }


    /**
     * Advances to the next entry, hides the GIF and redraws, so updateView picks buttons for the
     * new index.
     */
    public final class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            index++;
            showGif(false);
            updateView();
        }
    }


    /**
     * Marks one overview entry so that tapping it jumps straight to that entry's page.
     */
    public final class IndexSpan extends ClickableSpan {
        public final int index;

        public IndexSpan(int i) {
            index = i;
        }

        @Override
        public void onClick(View widget) {
            // Redraws the text view that holds the tapped span before the page changes.
            widget.invalidate();
            SongHelpDialog.this.index = index;
            updateView();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides without calling super, so the link keeps the text's normal colour and gets
            // no underline.
            ds.setUnderlineText(false);
        }
    }

}
