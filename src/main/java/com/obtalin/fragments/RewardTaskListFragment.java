/*
 * Lists reward tasks (ActionInfo) fetched by a server command as title rows, action rows with a
 * run button, and ad banner rows. parseResponse builds items from the "list" array and posts an
 * AdmobUnitIdUpdate on EventBus for type-2 items that carry a unit id. getItemSpanCount turns an
 * action type into the view type that getItemLayout, createViewHolder and bindItem switch on.
 * Action rows use ActionHolder, which subscribes to its executor's status stream while attached
 * and redraws its button from each status. initLazyView creates the executor manager shared by
 * every holder, and onLazyViewDestroyed destroys its executors. onPreShow opens the reward record
 * list in a new activity.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alravex.admob.ActionExecutorManager;
import app.alravex.admob.beans.ActionEvents;
import app.alravex.admob.beans.ActionInfo;
import app.alravex.admob.beans.ActionStrongText;
import app.alravex.admob.executors.IActionExecutor;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.RcFragmentActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.subscribers.LambdaSubscriber;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obtalin.listeners.RewardActionClickListener;

public class RewardTaskListFragment extends SimpleCmdListFragment {
    /**
     * Created in initLazyView and handed to every ActionHolder, which looks up an executor by
     * action type.
     */
    public ActionExecutorManager actionExecutors;
    /**
     * Pixel width of the app name at fontsize_ms plus 20 dp, computed in initLazyView. Every run
     * button gets at least this width.
     */
    public int buttonMinWidth = 0;


    /**
     * Shows the text with its colours when text is non-empty. Otherwise it hides the view, and it
     * does nothing for a null view. The background is tinted only when it is a GradientDrawable.
     */
    public static void bindStrongText(final TextView textView, ActionStrongText strongText) {
        if (textView != null && strongText != null && !TextUtils.isEmpty(strongText.text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(strongText.text);
            textView.setTextColor(strongText.textColor);
            final Drawable drawable = textView.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(strongText.backgroundColor);
            }
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }


    @Override
    public final ArrayList parseResponse(final JSONObject jsonObject) {
        final ArrayList list = new ArrayList();
        // A missing "list" array yields an empty list.
        final JSONArray arr = jsonObject.optJSONArray("list");
        if (arr != null) {
            final int len = arr.length();
            for (int i = 0; i < len; i++) {
                final JSONObject jso = arr.optJSONObject(i);
                final ActionInfo actionInfo = ActionInfo.fromJson(jso);
                // Elements for which fromJson returns null are skipped.
                if (actionInfo != null) {
                    list.add(actionInfo);
                    // Type-2 items with a non-empty config unitId post that id on the default
                    // EventBus. The item itself is still added to the list.
                    if (actionInfo.type == 2) {
                        JSONObject config = jso.optJSONObject("config");
                        if (config != null) {
                            String unitId = config.optString("unitId");
                            if (!TextUtils.isEmpty(unitId)) {
                                ActionEvents.AdmobUnitIdUpdate update = new ActionEvents.AdmobUnitIdUpdate();
                                update.unitId = unitId;
                                EventBus.getDefault().post(update);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final void onPreShow() {
        // With no top activity, nothing is opened.
        BaseActivity top = ActivityManager.getInstance().getTopActivity();
        if (top != null) {
            Bundle bundle = SimpleCmdListFragment.newArguments("admob.getRecordList",
                    true,
                    true,
                    true,
                    ResUtils.getString(R.string.data_is_empty));
            RcFragmentActivity.startFragmentActivity(top, ResUtils.getString(R.string.title_reward_task_record), null,
                    RewardRecordListFragment.class, bundle);
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        // Walks the executors by index and destroys each one. This needs actionExecutors to have
        // been created in initLazyView.
        for (int i = 0, size = actionExecutors.executors.size(); i < size; i++) {
            actionExecutors.executors.valueAt(i).destroy();
        }
    }

    @Override
    public final void initLazyView(@NonNull final View root, @Nullable final Bundle state) {
        final Context context = root.getContext();
        int size = context.getResources().getDimensionPixelSize(R.dimen.fontsize_ms);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        // For example, a 100 px text width on a 2.0-density screen gives 100 + 40 = 140 px.
        buttonMinWidth = (int) (paint.measureText(context.getResources().getString(R.string.app_name)) + Util.dpToPxContext(context, 20));
        super.initLazyView(root, state);
        actionExecutors = new ActionExecutorManager();
    }

    @Override
    public final int getItemLayout(final int itemType) {
        // View type 0 gets the title layout and 2 the banner layout. Every other value, including
        // 1 and Integer.MIN_VALUE, gets the link layout.
        switch (itemType) {
            case 0:
                return R.layout.item_action_info_title;
            case 2:
                return R.layout.item_action_info_admob_banner;
            default:
                return R.layout.item_action_info_link;
        }
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_simple_list_no_action_bar;
    }

    // maps an action type to the view type used by getItemLayout and bindItem
    @Override
    public final int getItemSpanCount(final int pos) {
        // Action types 1 and 2 share view type 1 and type 3 becomes view type 2, the banner
        // layout. Unknown types become Integer.MIN_VALUE, which still uses the link layout and its
        // extras.
        final ActionInfo actionInfo = (ActionInfo) dataAdapter.getItem(pos);
        switch (actionInfo.type) {
            case 0:
                return 0;
            case 1:
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return Integer.MIN_VALUE;
        }
    }

    @Override
    public final void bindItem(final BaseRecyclerAdapter.Holder holder, final Object item, final int pos, final int itemType) {
        ActionInfo actionInfo = (ActionInfo) item;
        if (itemType == 2) {
            FrameLayout container = holder.findView(R.id.adContainer);
            // Only the first bind of a container creates an AdView. A recycled holder keeps its
            // existing ad and does not reload it.
            if (container.getChildCount() == 0) {
                BaseAdView adView = new AdView(container.getContext());
                container.addView(adView);
                JSONObject config = actionInfo.config;
                // Without config, an empty AdView is still added. Because the container is then
                // non-empty, later binds never load an ad into it.
                if (config != null) {
                    adView.setAdUnitId(config.optString("unitId"));
                    DisplayMetrics metrics = Util.getDisplayMetrics(AppApplication.getAvalibleContext());
                    // Converts the screen width from pixels to dp for the adaptive size. For
                    // example, 1080 px at density 2.625 gives 411 dp.
                    int adWidth = (int) (metrics.widthPixels / metrics.density);
                    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppApplication.getAvalibleContext(), adWidth);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.setAdSize(adSize);
                    adView.loadAd(adRequest);
                }
            }
        } else {
            // The holder keeps its item so that onItemAttached can find the matching executor.
            if (holder instanceof ActionHolder) {
                ((ActionHolder) holder).actionInfo = actionInfo;
            }
            ((TextView) holder.findView(R.id.title)).setText(actionInfo.title);
            // Title rows (view type 0) set only their title.
            if (itemType != 0) {
                TextView action = holder.findView(R.id.btn_action_run);
                if (action != null) {
                    action.setMinWidth(buttonMinWidth);
                    action.setEnabled(actionInfo.buttonEnabled);
                    action.setText(actionInfo.button);
                    action.setTag(actionInfo);
                    // The listener gets a reference to this fragment and is replaced on every
                    // bind. The clicked item is carried in the button's tag set above.
                    action.setOnClickListener(new RewardActionClickListener(this));
                }
                TextView textView = holder.findView(R.id.text);
                if (textView != null) {
                    textView.setText(actionInfo.text);
                }
            }
            // Title and text extras apply only to view type 1 and to unknown types. Banner rows
            // never reach this branch.
            if (itemType == 1 || itemType == Integer.MIN_VALUE) {
                bindStrongText(holder.findView(R.id.titleExtra), actionInfo.titleExtra);
                bindStrongText(holder.findView(R.id.textExtra), actionInfo.textExtra);
            }
        }
    }

    @Override
    public final BaseRecyclerAdapter.Holder createViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type other than these four gets an ActionHolder sharing actionExecutors; those
        // four return null here.
        if (viewType != 0
                && viewType != 2
                && viewType != 999
                && viewType != 1001) {
            return new ActionHolder(actionExecutors, LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false));
        }
        return null;
    }

    @Override
    public final void setupRecyclerView(final SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Uses a transparent 15 dp gap between rows instead of a visible divider.
        controller.addItemDecoration(new DividerItemDecoration(false, new ColorDrawable(Color.TRANSPARENT), 0, 0, Util.dpToPxContext(getActivity(), 15), false));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }

    @Override
    public final void onItemAttached(final BaseRecyclerAdapter.Holder holder) {
        if (holder instanceof ActionHolder) {
            final ActionHolder actionHolder = (ActionHolder) holder;
            // Any earlier subscription is disposed first, so a reattached holder never has two
            // subscriptions feeding it.
            if (actionHolder.statusSubscription != null && !actionHolder.statusSubscription.isDisposed()) {
                actionHolder.statusSubscription.dispose();
            }
            actionHolder.statusSubscription = null;
            final ActionInfo actionInfo = actionHolder.actionInfo;
            if (actionInfo != null) {
                // The executor is chosen by action type. With no executor, or a null stream, the
                // holder stays without a subscription.
                final IActionExecutor executor = actionHolder.executors.executors.get(actionInfo.type);
                Flowable flowable = executor != null ? executor.observe(actionInfo) : null;
                if (flowable != null) {
                    // onBackpressureLatest keeps only the newest status when the UI lags.
                    // observeOn moves delivery to the main thread, where accept changes views.
                    actionHolder.statusSubscription = (LambdaSubscriber) flowable.onBackpressureLatest()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(actionHolder);
                }
            }
        }
    }

    @Override
    public final void onItemDetached(final BaseRecyclerAdapter.Holder holder) {
        if (holder instanceof ActionHolder) {
            final ActionHolder actionHolder = (ActionHolder) holder;
            // Detaching stops status updates until the holder is attached again.
            if (actionHolder.statusSubscription != null && !actionHolder.statusSubscription.isDisposed()) {
                actionHolder.statusSubscription.dispose();
            }
            actionHolder.statusSubscription = null;
        }
    }

    /**
     * Row holder that keeps its item and a status subscription, and acts as that subscription's
     * consumer to redraw the run button.
     */
    public static final class ActionHolder extends BaseRecyclerAdapter.Holder implements Consumer {

        public final ActionExecutorManager executors;
        public final TextView runButton;
        public LambdaSubscriber statusSubscription;
        public ActionInfo actionInfo;

        public ActionHolder(final ActionExecutorManager executors, final View itemView) {
            super(itemView);
            this.executors = executors;
            runButton = itemView.findViewById(R.id.btn_action_run);
        }

        @Override
        public final void accept(final Object o) throws Exception {
            ActionEvents.ActionStatus status = (ActionEvents.ActionStatus) o;
            // Switches on the state's ordinal. Ordinal 4 shows a disabled loading label, 0
            // restores the item's own label and enabled flag, 1 only disables, and 2 shows a
            // countdown. Any other ordinal leaves the button unchanged.
            switch (status.state.ordinal()) {
                case 4: {
                    runButton.setEnabled(false);
                    runButton.setText(R.string.action_loading);
                    break;
                }
                case 0: {
                    runButton.setText(actionInfo.button);
                    runButton.setEnabled(actionInfo.buttonEnabled);
                    break;
                }
                case 1: {
                    runButton.setEnabled(false);
                    break;
                }
                case 2: {
                    // count is the remaining time in seconds
                    runButton.setEnabled(false);
                    // For example, 3725 s gives 1 h, 2 min and 5 s, shown as "1:02:05". 125 s has
                    // no hours and shows "02:05".
                    int leftTime = status.count;
                    int hours = leftTime / 3600;
                    int mins = leftTime % 3600 / 60;
                    int secs = leftTime % 60;
                    if (hours > 0) {
                        runButton.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", hours, mins, secs));
                    } else {
                        runButton.setText(String.format(Locale.getDefault(), "%02d:%02d", mins, secs));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
