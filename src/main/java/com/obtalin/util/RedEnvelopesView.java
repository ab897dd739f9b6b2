/*
 * Overlay view that shows a red-envelope card and starts hidden. Setup inflates a layout, centers
 * the card and wires the clicks. The open button spins without end while the listener's onOpened
 * runs. The look-lucky text sends the packet id to onOpenError. The close button, and a tap on the
 * backdrop once the open button is gone, report through shouldOpen and shrink the card away. The
 * owner supplies info and the listener; onClick reads info directly, so it must be set before a
 * button is clicked.
 */
package com.obtalin.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.model.gson.RedEnvelopesInfo;

public class RedEnvelopesView extends RelativeLayout
        implements View.OnClickListener {


    public View baseLayout;
    public TextView lookLuckyText;
    public View openButton;
    public AvatarView avatar;
    public TextView nameText;
    public TextView contentText;
    public TextView typeText;
    public View giftContentLayout;
    public ImageView giftImage;
    public TextView giftCountText;

    /**
     * Envelope data passed to onOpened and read for its packetId; nothing in this class assigns
     * it.
     */
    public RedEnvelopesInfo info;

    /**
     * The spin started by the open button, kept so that resetOpenButton can cancel it.
     */
    public ObjectAnimator rotateAnimator;
    public OpenRedEnvelopesListener listener;

    public RedEnvelopesView(Context context) {
        super(context);
        initView(context, null);
    }

    public RedEnvelopesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    /**
     * A RedEnvelopesView attribute can replace the layout: index 0 of the styleable is read, with
     * view_red_envelopes as the default, and the TypedArray is recycled right after.
     */
    public final void initView(Context context, AttributeSet attrs) {
        int layoutId = R.layout.view_red_envelopes;
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RedEnvelopesView, 0, 0);
            layoutId = array.getResourceId(0, R.layout.view_red_envelopes);
            array.recycle();
        }

        View.inflate(context, layoutId, this);

        setVisibility(View.GONE);

        baseLayout = findViewById(R.id.rl_base);
        // The card gets this view's click handler, which has no branch for rl_base, so taps on the
        // card do nothing and never reach the backdrop handler below.
        baseLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // The inflated params object is changed in place before the first layout, which centers
        // the card in this RelativeLayout.
        params.addRule(CENTER_IN_PARENT);


        lookLuckyText = (TextView) findViewById(R.id.tv_look_lucky);
        lookLuckyText.setOnClickListener(this);
        openButton = findViewById(R.id.tv_open);
        openButton.setOnClickListener(this);

        // A backdrop tap acts only when the open button is GONE and a listener is set. It then
        // reports shouldOpen(true) and shrinks the card if it is showing; in all other cases the
        // tap does nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openButton.getVisibility() == GONE) {
                    if (null != listener) {
                        listener.shouldOpen(true);
                        if (getVisibility() == VISIBLE) {
                            dismissWithAnimation();
                        }
                    }
                }
            }
        });

        findViewById(R.id.ibtn_close).setOnClickListener(this);

        avatar = (AvatarView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        typeText = (TextView) findViewById(R.id.tv_type);
        giftContentLayout = findViewById(R.id.gift_content_layout);
        giftImage = (ImageView) findViewById(R.id.gift_image);
        giftCountText = (TextView) findViewById(R.id.git_count);
    }

    /**
     * Stops any spin first, then scales the card to 20% over 300 ms. On both end and cancel the
     * whole view is hidden and the card's scale is reset to 1, so the next time it is shown it
     * starts at full size.
     */
    public final void dismissWithAnimation() {
        resetOpenButton();
        ViewCompat.animate(baseLayout)
                .scaleX(.2f).scaleY(.2f)
                .setDuration(300L)
                .setListener(new SimpleCompatAnimListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        setVisibility(GONE);
                        ViewCompat.setScaleX(view, 1);
                        ViewCompat.setScaleY(view, 1);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        setVisibility(GONE);
                        ViewCompat.setScaleX(view, 1);
                        ViewCompat.setScaleY(view, 1);
                    }
                })
                .start();
    }

    /**
     * Undoes the open click: it cancels a running spin, clears view animations, sets the Y
     * rotation back to 0 and re-enables the button.
     */
    public final void resetOpenButton() {
        if (null != openButton) {
            if (null != rotateAnimator && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }

            openButton.clearAnimation();
            ViewCompat.setRotationY(openButton, 0);
            openButton.setEnabled(true);
        }
    }

    public void setOpenRedEnvelopesListener(OpenRedEnvelopesListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Both network-bound actions check connectivity first; when offline they show a short toast
     * and return before any spin starts or any listener is called.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_look_lucky) {
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            if (null != listener) {
                listener.onOpenError(info.packetId);
            }
        } else if (id == R.id.tv_open) {
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            // Turns the button 0 to 360 degrees around Y once per second at a steady speed and
            // restarts forever until resetOpenButton cancels it.
            rotateAnimator = ObjectAnimator.ofFloat(v, "rotationY", 0, 360)
                    .setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();

            // Disabled so repeated taps cannot start another spin or call onOpened again;
            // resetOpenButton enables it again.
            v.setEnabled(false);

            if (null != listener) {
                listener.onOpened(info);
            }
        } else if (id == R.id.ibtn_close) {
            if (null != listener) {
                // Reports true only if the open button is already gone. Without a listener the
                // close button does nothing, not even dismiss the card.
                listener.shouldOpen(openButton.getVisibility() == GONE);
                if (getVisibility() == VISIBLE) {
                    dismissWithAnimation();
                }
            }
        }
    }


    public interface Type {
    }
}
