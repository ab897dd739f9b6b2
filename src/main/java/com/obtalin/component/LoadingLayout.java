/*
 * Stacks a content view with loading, empty and failure views in one FrameLayout and switches
 * which of them is visible. The constructor reads optional layout ids from styled attributes.
 * onFinishInflate builds each view from its layout, or from a default made in code, adds them as
 * children, and starts in the loading state. The show methods make one view VISIBLE and the rest
 * INVISIBLE. Retry taps go through onRetryClicked: without a network it shows a toast at most once
 * per second; otherwise it switches to loading and calls the reload callback, which must be set
 * beforehand.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;

public class LoadingLayout extends FrameLayout implements View.OnClickListener {
    public final int loadingLayoutId;
    public final int emptyLayoutId;
    public final int failureLayoutId;
    public final int failureRetryViewId;
    public OnReLoadCallBack reloadCallBack;
    public String emptyTipMessage;
    public String faitureTipMessage;
    public String faitureToast =  "網路異常";
    public View targetView;
    public View emptyView;
    public View failureView;
    public View loadingView;
    public final int targetLayoutId;

    /**
     * Time of the last toast shown for a retry without network; it starts at construction time, so
     * a retry within the first second shows no toast.
     */
    public long lastClickTime = 0;
    public long currentClickTime = 0;

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastClickTime = System.currentTimeMillis();
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
        // Each id defaults to 0, and onFinishInflate uses a value only when it is above 0, so an
        // unset attribute falls back to a default view.
        loadingLayoutId = localTypedArray.getResourceId(3, 0);
        emptyLayoutId = localTypedArray.getResourceId(0, 0);
        failureLayoutId = localTypedArray.getResourceId(1, 0);
        failureRetryViewId = localTypedArray.getResourceId(2, 0);
        targetLayoutId = localTypedArray.getResourceId(4, 0);
        localTypedArray.recycle();
    }


    public View createEmptyView(){
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The tip text is read once, when the view is created, so calling setEmptyTipMessage after
        // onFinishInflate does not change the default empty view.
        final String emptyTipMessage = getEmptyTipMessage();
        if (!TextUtils.isEmpty(emptyTipMessage)) {
            tv.setText(emptyTipMessage);
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tv.setLayoutParams(layoutParams);
        return tv;
    }


    public View createFailureView(){
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        final String faitureTipMessage = getFaitureTipMessage();
        if (!TextUtils.isEmpty(faitureTipMessage)) {
            tv.setText(faitureTipMessage);
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tv.setLayoutParams(layoutParams);
        // In the default failure view the whole text is the retry target, unlike a custom failure
        // layout, where only the view named by failureRetryViewId is.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        return tv;
    }


    public View createLoadingView(){
        final ProgressBar pb = new ProgressBar(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        pb.setLayoutParams(layoutParams);
        return pb;
    }

    public final void showEmptyView() {
        if (targetView != null) {
            targetView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (failureView != null) {
            failureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        onRetryClicked();
    }

    public final void showFailureView() {
        if (targetView != null) {
            targetView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        if (failureView != null) {
            failureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isCreate the layout is inflated without a parent, so its root layout_ attributes are
     * dropped; otherwise this view supplies the LayoutParams but the result is not attached. Every
     * call in this class passes false.
     */
    public final View inflateLayout(int layoutId, boolean isCreate) {
        View localView = null;
        if (isCreate){
            localView =  LayoutInflater.from(getContext()).inflate(layoutId, null);
        }else{
            localView =  LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        }
        return localView;
    }


    /**
     * Unlike the other show methods, this does not check for null, so it needs all four views,
     * which onFinishInflate sets before it calls this.
     */
    public final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        targetView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        failureView.setVisibility(View.INVISIBLE);
    }



    /**
     * Falls back to the built-in text when the message is null or empty.
     */
    public String getEmptyTipMessage() {
        if (TextUtils.isEmpty(emptyTipMessage)) {
            return "沒有任何數據";
        }
        return emptyTipMessage;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getFailureView() {
        return failureView;
    }

    public String getFaitureTipMessage() {
        if (TextUtils.isEmpty(faitureTipMessage)) {
            return "點擊重試";
        }
        return faitureTipMessage;
    }


    public View getLoadingView() {
        return loadingView;
    }


    public View getTatgetView() {
        return targetView;
    }

    /**
     * Throttle example: without a network, a tap 1500 ms after the last toast shows a toast and
     * resets the time, and a tap 800 ms later shows none. With a network and no callback set, this
     * throws instead.
     */
    public final void onRetryClicked() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime) > 1000) {
                showToast(faitureToast);
                lastClickTime = currentClickTime;
            }
            return;
        }
        if (reloadCallBack == null) {
            throw new RuntimeException("You must be set setOnReloadCallBack");
        }
        showLoadingView();
        reloadCallBack.onReLoad();
    }

    public final void showTargetView() {
        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        if (failureView != null) {
            failureView.setVisibility(View.INVISIBLE);
        }
    }

    public void showToast(String localString) {
        Toast.makeText(getContext(), localString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Children are added in the order target, loading, empty, failure, so in the FrameLayout each
     * later view draws above the earlier ones.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        if (targetLayoutId > 0) {
            targetView = inflateLayout(targetLayoutId, false);
        }
        // Without a target layout id, the first child declared in XML becomes the target, and at
        // least one child is required. An inflated target is appended after any XML children.
        if (targetView == null) {
            if (getChildCount() <= 0) {
                throw new RuntimeException("targetView must be not null !");
            }
            targetView = getChildAt(0);
        } else {
            addView(targetView);
        }
        if (loadingLayoutId > 0) {
            loadingView = inflateLayout(loadingLayoutId, false);
        }

        if (loadingView == null) {
            loadingView = createLoadingView();
        }

        addView(loadingView);
        if (emptyLayoutId > 0) {
            emptyView = inflateLayout(emptyLayoutId, false);
        }

        if (emptyView == null) {
            emptyView = createEmptyView();
        }

        addView(emptyView);
        if (failureLayoutId > 0) {
            failureView = inflateLayout(failureLayoutId, false);
        }

        if (failureView == null) {
            failureView = createFailureView();
            addView(failureView);
        } else {
            // A custom failure layout gets a click handler only on the retry view; this class's
            // onClick then routes the tap to onRetryClicked.
            if (failureRetryViewId > 0) {
                View reloadView = failureView.findViewById(failureRetryViewId);
                reloadView.setOnClickListener(this);
            }
            addView(failureView);
        }
        showLoadingView();
    }

    public void setEmptyTipMessage(String tipMessage) {
        emptyTipMessage = tipMessage;
    }

    /**
     * Replaces the old child with the new one, appended last so it draws on top. Its visibility is
     * left as it is until the next show call.
     */
    public void setEmptyView(View paramView) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = paramView;
        addView(emptyView);
    }

    public void setFailureView(View paramView) {
        if (failureView != null) {
            removeView(failureView);
        }
        failureView = paramView;
        addView(failureView);
    }

    public void setFaitureTipMessage(String tipMessage) {
        faitureTipMessage = tipMessage;
    }

    public void setFaitureToast(String text) {
        faitureToast = text;
    }

    public void setLoadingView(View paramView) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = paramView;
        addView(loadingView);
    }

    public void setOnReloadCallBack(OnReLoadCallBack mCallBack) {
        reloadCallBack = mCallBack;
    }

    public interface OnReLoadCallBack {
        void onReLoad();
    }

}
