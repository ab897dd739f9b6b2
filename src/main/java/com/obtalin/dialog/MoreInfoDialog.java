/*
 * Bottom-anchored menu dialog whose grid items are configured from fragment arguments: favorite
 * state, a comment count, and a red-wallet item with an optional countdown. onCreate reads the
 * arguments and registers with EventBus. onContentViewCreated walks every grid child, styles the
 * red-wallet and recommend items, tags each child with its index and gives it a click listener,
 * then labels child 0 as favorite or cancel-favorite. A Handler ticks the red-wallet timer once a
 * second until the count drops below zero, and it stops early once the dismissed flag is set by
 * dismiss() or onDismiss. EventBus events of type 2043 re-enable and relabel child 0.
 */
package com.obtalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.obtalin.R;
import com.obtalin.event.EventData;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import listeners.MoreInfoDismissListener;

public class MoreInfoDialog extends BaseCustomDialog implements View.OnClickListener {

    public boolean isFavorite;
    public int judgeCommentCount;
    public GridLayout menuLayout;
    public TextView redWalletTimeText;
    public int redWalletCountTime;
    public boolean haveRedWallet;
    public boolean redWalletEmpty;
    public boolean dismissed;
    public OnMoreClickListener listener;

    @Override
    public void onContentViewCreated(View v) {
        findView(R.id.tv_close).setOnClickListener(this);
        menuLayout = (GridLayout) findView(R.id.ll_menu);
        int count = menuLayout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = menuLayout.getChildAt(i);
                int id = child.getId();
                // Red-wallet item: the whole item is disabled when haveRedWallet is false. When it
                // is enabled, the empty flag takes precedence over the countdown, and a positive
                // countdown shows the number and schedules the first tick one second later.
                if (id == R.id.btn_more_redpacket) {
                    redWalletTimeText = child.findViewById(R.id.tv_time);
                    TextView mRedWallet = child.findViewById(R.id.tv_red_wallet);
                    mRedWallet.setEnabled(haveRedWallet);
                    TextView tvEmpty = child.findViewById(R.id.tv_count_empty);
                    child.setEnabled(haveRedWallet);
                    if (haveRedWallet) {
                        if (redWalletEmpty) {
                            mRedWallet.setCompoundDrawables(null, loadDrawable(R.drawable.icon_more_menu_have_red_wallet_), null, null);
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            if (redWalletCountTime > 0) {
                                mRedWallet.setCompoundDrawables(null, loadDrawable(R.drawable.icon_more_menu_have_red_walletwating_), null, null);
                                redWalletTimeText.setVisibility(View.VISIBLE);
                                redWalletTimeText.setText(String.valueOf(redWalletCountTime));
                                // The message carries the count as obj. Starting at 3, the first
                                // tick shows 3 again, then 2, 1 and 0 follow, and the tick holding
                                // -1 hides the timer.
                                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0, redWalletCountTime), 1000);
                            } else {
                                mRedWallet.setCompoundDrawables(null, loadDrawable(R.drawable.icon_more_menu_have_red_wallet_), null, null);
                                redWalletTimeText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        redWalletTimeText.setVisibility(View.GONE);
                        mRedWallet.setCompoundDrawables(null, loadDrawable(R.drawable.icon_more_menu_not_red_wallet_), null, null);
                    }
                }
                if (id == R.id.btn_more_recommend) {
                    TextView tvCount = child.findViewById(R.id.tv_last_count);
                    // Shown for zero or more. The default of -1 from onCreate leaves the count
                    // invisible, though its text is still set.
                    if (judgeCommentCount >= 0) {
                        tvCount.setVisibility(View.VISIBLE);
                    } else {
                        tvCount.setVisibility(View.INVISIBLE);
                    }
                    tvCount.setText(String.valueOf(judgeCommentCount));
                }
                // The index tag lets the shared click listener tell items apart by their grid
                // position.
                child.setTag(i);
                child.setOnClickListener(new MoreInfoClickListener(this));
            }
            String title = getString(isFavorite ? R.string.cancel_favorite : R.string.favorite);
            View v0 = menuLayout.getChildAt(0);
            // Child 0 holds the favorite label and is relabeled only if it is a TextView.
            if (v0 != null && v0 instanceof TextView) {
                ((TextView) v0).setText(title);
            }
        }
        getDialog().setOnDismissListener(new MoreInfoDismissListener(this));
    }

    public Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // uses the drawable's existing bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Setting the flag makes any pending countdown tick return without touching views.
        dismissed = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the hosting activity implements the interface; otherwise
        // it stays null.
        if (activity instanceof OnMoreClickListener) {
            listener = (OnMoreClickListener) activity;
        }
    }

    public interface OnMoreClickListener {

        void onMoreClick(View v, DialogFragment fragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFavorite = bundle.getBoolean("IsFavorite", false);
            judgeCommentCount = bundle.getInt("JudgeCommentCount", -1);
            haveRedWallet = bundle.getBoolean("have_red_wallet", false);
            // The argument countdown is reduced by one before display, so 10 becomes 9. Zero or
            // negative values clamp to 0, which skips the countdown branch.
            redWalletCountTime = bundle.getInt("count_time_red_wallet", 0);
            if (redWalletCountTime > 0) {
                redWalletCountTime -= 1;
            } else {
                redWalletCountTime = 0;
            }
            redWalletEmpty = bundle.getBoolean("red_wallet_is_empty", false);
            LogUtils.log("MoreInfoDialog", "RedWalletIsEmpty :" + redWalletEmpty + "  HaveWallet : " + haveRedWallet + "  CountTime : " + redWalletCountTime);
        }
        // Registration lasts from creation until onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_more, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    public void onEventMainThread(EventData e) {
        // The payload is read as "errno,isFavorite". For example, "0,true" enables child 0 and
        // labels it cancel-favorite, while any non-zero errno leaves the menu unchanged.
        if (e.type == 2043) {
            String s = e.data.toString();
            String[] arr = s.split(",");
            int errno = Integer.parseInt(arr[0]);
            if (errno == 0) {
                menuLayout.getChildAt(0).setEnabled(true);
                isFavorite = Boolean.parseBoolean(arr[1]);
                String title = getString(isFavorite ? R.string.cancel_favorite : R.string.favorite);
                View v0 = menuLayout.getChildAt(0);
                if (v0 != null && v0 instanceof TextView) {
                    ((TextView) v0).setText(title);
                }
            }
        }
    }

    public final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dismissed) {
                return;
            }
            int countTime = Integer.parseInt(msg.obj.toString());
            // The grid is looked up again and the timer is taken from child 2, so the red-wallet
            // item is expected at index 2.
            menuLayout = (GridLayout) findView(R.id.ll_menu);
            redWalletTimeText = menuLayout.getChildAt(2).findViewById(R.id.tv_time);
            TextView twTxt = menuLayout.findViewById(R.id.tv_red_wallet);
            // A count of zero or more is shown and the next tick is posted with the count minus
            // one. Below zero, the timer is hidden and the plain red-wallet icon is restored.
            if (countTime >= 0) {
                redWalletTimeText.setVisibility(View.VISIBLE);
                redWalletTimeText.setText(String.valueOf(countTime));
                countTime -= 1;
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0, countTime), 1000);
            } else {
                redWalletTimeText.setVisibility(View.GONE);
                twTxt.setCompoundDrawables(null, loadDrawable(R.drawable.icon_more_menu_have_red_wallet_), null, null);
            }
        }
    };
}
