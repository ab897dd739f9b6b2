/*
 * Drives an emoji panel that shares the space under a text field with the soft keyboard. The
 * constructor builds one GridView page per face page from AppData's face list, puts the pages in a
 * ViewPager with a dot indicator and two tab buttons, and registers itself with a
 * SoftKeyboardStateHelper. Keyboard callbacks and emoji-button clicks move the screen between
 * keyboard, visible panel and hidden panel, using keyboardOpen and pendingHideKeyboard.
 * updatePanelLayout sizes the panel to the last keyboard height and the grid cells to fit it, grid
 * taps insert faces into the field, and release detaches from the helper.
 */
package com.obtalin.im.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import runnables.AutoRefreshRunnable;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.EmojiWindowInsetsListener;
import com.obtalin.adapter.ViewPagerAdapter;
import com.obtalin.im.adapter.FaceAdapter;
import com.obtalin.im.model.FaceInfo;
import com.obtalin.im.model.FaceList;
import com.obtalin.util.IKeyboardHeightProvider;
import com.obtalin.util.ResUtils;
import com.obtalin.util.SoftKeyboardStateHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;

import ui.EmojiTouchListener;

public class EmojiController implements GridView.OnItemClickListener, GridView.OnItemLongClickListener, SoftKeyboardStateHelper.SoftKeyboardStateListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    public final ImageView emojiButton;
    public final View rootView;
    public final EditText inputField;
    public final Activity activity;
    public final View emojiPanel;
    public final int emojiWidth;
    public final int emojiHeight;
    public final ViewPager facePager;
    public final LinearLayout dotBar;
    public final ArrayList<View> pages;
    public final ArrayList<ImageView> dots;
    public final FaceList faceList;
    public final RadioButton emojiTab, cmojiTab;
    /**
     * Set to null by release, which is how a second release call skips the teardown.
     */
    public SoftKeyboardStateHelper keyboardHelper;
    /**
     * Set when the emoji button closes the keyboard, so the onKeyboardClosed that follows keeps
     * the panel shown instead of hiding it; that callback clears the flag again.
     */
    public boolean pendingHideKeyboard = false;
    /**
     * Keyboard state from the helper callbacks. onKeyboardClosed acts only while this is true;
     * onKeyboardOpened acts while it is false, or when the reported height changes.
     */
    public boolean keyboardOpen = false;
    /**
     * Last reported keyboard height in pixels; while it is 0, updatePanelLayout substitutes the
     * default_keyboard_height dimension and stores it here.
     */
    public int keyboardHeight;
    public final View navGapView;
    /**
     * Chooses where keyboardOffset is taken off. False shrinks the panel height by it. True keeps
     * the panel at the full keyboard height, shrinks the grid cells instead, and installs the
     * window-insets listener.
     */
    public final boolean adjustForInsets;
    /**
     * Becomes true after the first updatePanelLayout, so showEmojiPanel lays out only once; later
     * height changes relayout through onKeyboardOpened.
     */
    public boolean heightApplied = false;

    /**
     * Offset from the latest onKeyboardOpened, read by updatePanelLayout.
     */
    public int keyboardOffset;

    public EmojiController(Activity act, View rootView, View emojiPanel, boolean adjustForInsets) {
        this.activity = act;
        this.adjustForInsets = adjustForInsets;
        this.rootView = rootView;
        this.emojiPanel = emojiPanel;
        facePager = emojiPanel.findViewById(R.id.chat_vpFace);
        dotBar = emojiPanel.findViewById(R.id.chat_dotbar);
        emojiTab = emojiPanel.findViewById(R.id.rb_emoji);
        cmojiTab = emojiPanel.findViewById(R.id.rb_cmoji);
        emojiTab.setOnClickListener(this);
        cmojiTab.setOnClickListener(this);
        // The emoji tab starts checked to match page 0, which the pager shows first.
        emojiTab.setChecked(true);
        navGapView = emojiPanel.findViewById(R.id.emoji_layout_nav_gap_view);
        inputField = rootView.findViewById(R.id.inputField);
        // The input field shows at most 3 lines in landscape and 5 otherwise.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            inputField.setMaxLines(3);
        } else {
            inputField.setMaxLines(5);
        }
        keyboardHelper = new SoftKeyboardStateHelper(act);
        ArrayList listeners = keyboardHelper.listeners;
        // The check keeps this controller from being added twice to the helper's listener list.
        if (!listeners.contains(this)) {
            listeners.add(this);
        }

        emojiButton = rootView.findViewById(R.id.emojiBtn);
        emojiButton.setOnClickListener(this);
        // Inserted emoji images are 0.9 times the font's ascent-to-descent height, and 1.2 times
        // that wide; for example, a 50 px span gives 45 px high and 54 px wide.
        Paint.FontMetrics fm = inputField.getPaint().getFontMetrics();
        float size = 0.9f * (fm.descent - fm.ascent);
        emojiWidth = (int) (size * 1.2f);
        emojiHeight = (int) size;
        faceList = AppData.instance.clientData.faces;
        pages = new ArrayList<>();
        final int divDp = Util.dpToPxContext(act, 1);
        final int divColor = ResUtils.getColor(R.color.dm_color_divider);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // One GridView per face page. The page's pageIndex serves as both its column count and its
        // view tag, and updatePanelLayout reads the tag back to pick cell sizes.
        for (int i = 0; i < faceList.pageCount; i++) {
            final GridView gridView = new GridView(act);
            FaceList.FacePage facePage = (FaceList.FacePage) faceList.recentFaces.get(i);
            // Pages with pageIndex 2 get a divider-coloured background with 1dp spacing, so the
            // gaps between cells show as grid lines.
            if (facePage.pageIndex == 2) {
                gridView.setBackgroundColor(divColor);
                gridView.setHorizontalSpacing(divDp);
                gridView.setVerticalSpacing(divDp);
                gridView.setPadding(0, 0, 0, divDp);
            }
            final ArrayList<FaceInfo> infoList = facePage.faces;
            FaceAdapter faceAdapter = new FaceAdapter(0);
            faceAdapter.context = act;
            faceAdapter.faces = infoList;
            gridView.setTag(facePage.pageIndex);
            gridView.setAdapter(faceAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(facePage.pageIndex);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The transparent selector and cache hint keep tapped cells from showing a highlight.
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Every grid shares this one MATCH_PARENT params object.
            gridView.setLayoutParams(params);
            gridView.setGravity(Gravity.CENTER);
            pages.add(gridView);
        }
        ViewPagerAdapter pageAdp = new ViewPagerAdapter(0);
        pageAdp.pages = pages;
        facePager.setAdapter(pageAdp);
        facePager.addOnPageChangeListener(this);

        dots = new ArrayList<>();
        dotBar.removeAllViews();
        // There is one dot per two face pages, rounded down: 6 pages give 3 dots and 1 page gives
        // none. The first dot is checked only if any exist.
        int size2 = faceList.pageCount / 2;
        for (int i = 0; i < size2; i++) {
            ImageView img = new ImageView(act);
            img.setBackgroundResource(R.drawable.common_indicator_nor);
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(layout);
            params2.leftMargin = (int) act.getResources().getDimension(R.dimen.dotLeftMargin);
            params2.rightMargin = (int) act.getResources().getDimension(R.dimen.dotRightMargin);
            dotBar.addView(img, params2);
            dots.add(img);
        }
        if (dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.common_indicator_checked);
        }

        inputField.setOnTouchListener(new EmojiTouchListener(this));
        inputField.post(new AutoRefreshRunnable(this, 8));

        // The insets listener is installed only in adjustForInsets mode, matching how
        // updatePanelLayout applies keyboardOffset.
        if (adjustForInsets) {
            ViewCompat.setOnApplyWindowInsetsListener(emojiPanel, new EmojiWindowInsetsListener(2, this));
        }
    }

    /**
     * Tears down the controller. It hides the panel if it is shown or INVISIBLE, and closes the
     * helper's keyboard height provider when one exists. It then removes this controller from the
     * helper's listener list before dropping the helper reference.
     */
    public final void release() {
        if (emojiPanel.getVisibility() != View.GONE) {
            hideEmojiPanel();
        }
        if (keyboardHelper != null) {
            Object heightProvider = keyboardHelper.keyboardProvider;
            if (heightProvider != null) {
                ((IKeyboardHeightProvider) heightProvider).close();
            }
            keyboardHelper.listeners.remove(this);
            keyboardHelper = null;
        }
    }

    /**
     * Acts only when the panel is not already GONE: it makes the panel GONE, restores the emoji
     * icon and fires the hook, so repeated calls fire the hook once.
     */
    public final void hideEmojiPanel() {
        final View panel = emojiPanel;
        if (panel.getVisibility() != View.GONE) {
            panel.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.im_emoji_btn);
            onEmojiPanelHidden();
        }
    }

    /**
     * Subclass hook, called by hideEmojiPanel after the panel becomes GONE.
     */
    public void onEmojiPanelHidden() {
    }

    /**
     * Hides the keyboard through the input field's window token.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * Subclass hook, called by onKeyboardClosed before keyboardOpen is cleared.
     */
    public void onKeyboardDismissed() {
    }

    /**
     * Acts on the first open report, or when an open keyboard reports a new height; a repeat at
     * the same height only stores the offset. For example, open at 800 then 900 relayouts once per
     * change. The panel is set INVISIBLE, which keeps its space reserved under the keyboard, so
     * the emoji button can later reveal it in place.
     */
    @Override
    public void onKeyboardOpened(int keyboardSize, int offset) {
        LogUtils.logPrint("EmojiController", "onSoftKeyboardOpened:0");
        this.keyboardOffset = offset;
        if (!keyboardOpen || keyboardOpen && keyboardSize != keyboardHeight) {
            onKeyboardShown();
            keyboardOpen = true;
            inputField.setCursorVisible(true);
            if (this.keyboardHeight != keyboardSize) {
                this.keyboardHeight = keyboardSize;
                // This relayouts even when heightApplied is already true, because the stored
                // height has just changed.
                updatePanelLayout();
            }
            showEmojiPanel(true);
            emojiButton.setImageResource(R.drawable.im_emoji_btn);
        }
    }

    /**
     * Subclass hook, called at the start of each onKeyboardOpened that acts.
     */
    public void onKeyboardShown() {
    }

    /**
     * With invisible true, the panel's space is reserved while it stays hidden, and no hook fires.
     * With false, the panel is shown and onEmojiPanelShown fires. Nothing changes if the panel is
     * already VISIBLE, but an INVISIBLE panel can be promoted to VISIBLE.
     */
    public final void showEmojiPanel(boolean invisible) {
        if (!heightApplied) {
            updatePanelLayout();
        }
        final View panel = emojiPanel;
        if (panel.getVisibility() != View.VISIBLE) {
            if (invisible) {
                panel.setVisibility(View.INVISIBLE);
            } else {
                panel.setVisibility(View.VISIBLE);
                onEmojiPanelShown();
            }
        }
    }

    public void onEmojiPanelShown() {
    }

    /**
     * Focuses the field before asking for the keyboard, with SHOW_FORCED.
     */
    public final void showKeyboard() {
        inputField.requestFocus();
        inputField.setCursorVisible(true);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sizes the panel, the dot bar and every grid's cells from keyboardHeight and the display
     * width. For example: keyboard 800 px, no offset or padding, density 2, screen 1080 px wide.
     * Then 800-64-72-2 = 662, emoji cells are 154 by 220, and other cells are 540 by 164.
     */
    public final void updatePanelLayout() {
        if (keyboardHeight == 0) {
            keyboardHeight = (int) activity.getResources().getDimension(R.dimen.default_keyboard_height);
        }
        int emojiPanelHeight = keyboardHeight;
        if (!adjustForInsets) {
            emojiPanelHeight -= keyboardOffset;
        }

        ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
        params.height = emojiPanelHeight;
        emojiPanel.setLayoutParams(params);
        // The bottom padding is read after the new height is set and is subtracted from the room
        // left for rows below.
        int emojiPaddingBottom = emojiPanel.getPaddingBottom();

        int dotBarHeight = Util.dpToPxContext(activity, 32);
        params = dotBar.getLayoutParams();
        params.height = dotBarHeight;
        dotBar.setLayoutParams(params);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        // Seven equal emoji columns span the display width. If the window service is missing, the
        // metrics stay zero and so do the widths.
        int emojiColWidth = metrics.widthPixels / 7;


        final int divDp = Util.dpToPxContext(activity, 1);
        // Height left for rows: the panel height minus its bottom padding, the 32dp dot bar, a
        // further 36dp and 2 px.
        int otherColHeight = (emojiPanelHeight
                - emojiPaddingBottom
                - dotBarHeight
                - Util.dpToPxContext(activity, 36)
                - 2);
        if (adjustForInsets) {
            otherColHeight -= keyboardOffset;
        }
        // Emoji pages fit three rows. Other pages fit four rows, each less 1dp of divider and
        // rounded to nearest: 662/4 = 165.5, minus 2, plus 0.5, gives 164.
        int emojiColHeight = otherColHeight / 3;
        int colHeight = (int) (otherColHeight / 4f - 1 * divDp + 0.5f);
        int colWidth = metrics.widthPixels / 2;
        for (View page : pages) {
            final GridView gridView = (GridView) page;
            FaceAdapter faceAdapter = (FaceAdapter) gridView.getAdapter();
            // Only grids tagged 7 get emoji cell sizes; every other tag gets half the screen
            // width.
            if ((int) gridView.getTag() == 7) {
                faceAdapter.setItemSize(emojiColWidth, emojiColHeight);
            } else {
                faceAdapter.setItemSize(colWidth, colHeight);
            }
        }
        heightApplied = true;
    }

    @Override
    public final void onClick(View v) {
        int int_id = v.getId();
        // The emoji button toggles between three states: keyboard open, panel hidden, and panel
        // visible.
        if (int_id == R.id.emojiBtn) {
            if (keyboardOpen) {
                // The flag is set before hiding the keyboard so the close callback sees it and
                // leaves the panel up; onKeyboardClosed then switches the icon.
                pendingHideKeyboard = true;
                hideKeyboard();
                // The panel is normally INVISIBLE under the keyboard here, so this reveals it in
                // place and fires onEmojiPanelShown.
                showEmojiPanel(false);
            } else if (emojiPanel.getVisibility() != View.VISIBLE) {
                showEmojiPanel(false);
                emojiButton.setImageResource(R.drawable.im_keybord_btn);
            } else {
                // With the panel visible, the button switches back to the keyboard;
                // onKeyboardOpened resets the icon to emoji.
                showKeyboard();
            }
        } else if (int_id == R.id.rb_emoji) {
            facePager.setCurrentItem(0);
        } else if (int_id == R.id.rb_cmoji) {
            // Page faceList.columns is the first index that onPageSelected treats as the cmoji
            // tab.
            facePager.setCurrentItem(faceList.columns);
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        FaceInfo faceInfo = (FaceInfo) ((GridView) parent).getItemAtPosition(position);
        // The delete cell works like backspace: a synthetic KEYCODE_DEL down event goes straight
        // to the field's onKeyDown.
        if (faceInfo.resId == R.drawable.delete_button_drawable) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputField.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
            return;
        }
        inputField.requestFocus();
        SpannableString faceSeq = null;
        // The face goes in at the cursor, read after focusing the field.
        int position2 = inputField.getSelectionStart();
        if (activity != null) {
            // Faces with a negative id or no drawable are inserted as plain text. Other faces are
            // inserted as their text wrapped in brackets, for example "[smile]" (7 chars), with
            // one ImageSpan across all of it, so the tag displays as the image.
            if (faceInfo.id < 0 || faceInfo.resId == 0) {
                faceSeq = new SpannableString(faceInfo.text);
            } else {
                // 解析文本表情标签
                StringBuffer sb = new StringBuffer("[");
                sb.append(faceInfo.text);
                sb.append("]");

                Drawable d = activity.getResources().getDrawable(faceInfo.resId);
                d.setBounds(0, 0, emojiWidth, emojiHeight);
                ImageSpan span = new ImageSpan(d, 0);
                faceSeq = new SpannableString(sb.toString());
                // EXCLUSIVE_EXCLUSIVE keeps text typed next to the tag from joining the span.
                faceSeq.setSpan(span, 0, faceSeq.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (faceSeq != null) {
            // If the insert fails, for example on an out-of-range position, the stack trace is
            // printed and no face is added.
            try {
                inputField.getText().insert(position2, faceSeq);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> adapter, View view, int position, long id) {
        FaceInfo info = (FaceInfo) ((GridView) adapter).getItemAtPosition(position);
        // A long press on the delete cell clears the whole field and consumes the event; other
        // cells return false and get normal handling.
        if (info.resId == R.drawable.delete_button_drawable) {
            inputField.setText("");
            return true;
        }
        return false;
    }

    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public final void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Acts only while keyboardOpen is true. It fires the dismiss hook, clears the flag, and either
     * consumes pendingHideKeyboard (keeping the panel) or hides the panel.
     */
    @Override
    public void onKeyboardClosed() {
        LogUtils.logPrint("EmojiController", "onSoftKeyboardClosed:0");
        if (keyboardOpen) {
            onKeyboardDismissed();
            keyboardOpen = false;
            if (pendingHideKeyboard) {
                pendingHideKeyboard = false;
            } else {
                hideEmojiPanel();
            }
            inputField.setCursorVisible(false);
            // The icon shows what the button switches to: the keyboard icon while the panel is
            // visible, the emoji icon otherwise.
            if (emojiPanel.getVisibility() != View.VISIBLE) {
                emojiButton.setImageResource(R.drawable.im_emoji_btn);
            } else {
                emojiButton.setImageResource(R.drawable.im_keybord_btn);
            }
        }
    }

    @Override
    public final void onPageSelected(int arg0) {
        // The dot highlighted is the page position modulo 3; for example, page 4 checks dot 1. The
        // tab is emoji below faceList.columns and cmoji from there on.
        int index = arg0 % 3;
        for (int i = 0; i < dots.size(); i++) {
            if (index == i) {
                dots.get(i).setBackgroundResource(R.drawable.common_indicator_checked);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.common_indicator_nor);
            }
        }
        if (arg0 < faceList.columns) {
            emojiTab.setChecked(true);
        } else {
            cmojiTab.setChecked(true);
        }
    }
}
