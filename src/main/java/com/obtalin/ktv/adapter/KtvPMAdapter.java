/*
 * Shows the sing queue as rows of avatar, name, song title and 1-based number, where row 0 is
 * always the current singer with a red "singing" label and no action. On a full bind, later rows
 * get a "more" button when the queue can be adjusted, which opens an options dialog through
 * ChorusInfoClickListener. Otherwise the current user's own row gets a cancel label that calls the
 * presenter. The payload bind only renumbers rows and restores the singing label.
 * changeQueuePosition turns a list index into the server queue number and sends the change
 * request.
 */
package com.obtalin.ktv.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ChorusInfoClickListener;

import com.bumptech.glide.RequestManager;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.ktv.IAvatarAdapter;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.fragments.KtvSingFragment;
import com.obtalin.ktv.presenters.KtvSingContact;
import com.obtalin.ktv.presenters.KtvSingPresenter;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.AppUtils;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ktv 队列管理列表
 * 中间列表中，第一个默认为服务端不可调理的麦序
 */
public class KtvPMAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> implements IAvatarAdapter, View.OnClickListener {
    /**
     * Built from the fragment's activity and reused for every row inflation.
     */
    public final LayoutInflater inflater;
    /**
     * Red marks the singing label, blue the "more" button and gray the cancel label; all three are
     * resolved once at construction.
     */
    public final int redColor;
    public final int blueColor;
    public final int grayColor;
    /**
     * When true, it takes precedence over the own-row cancel label for every row after the first.
     */
    public final boolean canAdjustQueue;
    /**
     * Kept by reference, not copied, so changes made by the caller show up on the next bind; index
     * 0 is the current singer.
     */
    public final List<SingQueueInfo> queue;
    /**
     * The logged-in uid at construction, compared with each entry's uid to pick the cancel label.
     */
    public final int userId;
    public final KtvSingContact.Presenter presenter;
    /**
     * Not final and set after construction; each full bind applies the value current at that
     * moment.
     */
    public AvatarView.Listener avatarListener;
    public final KtvSingFragment fragment;

    public KtvPMAdapter(ArrayList<SingQueueInfo> list, KtvSingPresenter presenterParam,
                        boolean canAdjustQueue, KtvSingFragment fragment) {
        // The fragment must already be attached, since getActivity() supplies the inflater and
        // resources.
        super(fragment);
        this.queue = list;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        Resources res = fragment.getActivity().getResources();
        this.redColor = res.getColor(R.color.defined_red);
        this.blueColor = res.getColor(R.color.defined_blue);
        this.grayColor = res.getColor(R.color.defined_light_gray);
        this.userId = UserInfoManager.getInstance().getMyUid();
        this.presenter = presenterParam;
        this.canAdjustQueue = canAdjustQueue;
        this.fragment = fragment;
    }

    /**
     * Ignores pos and always returns the first entry's uid, so any avatar tap maps to the current
     * singer; an empty queue makes get(0) fail.
     */
    @Override
    public int mapAvatarIndex(int pos) {
        //点击第一个麦序头像时，显示当前演唱人
        return queue.get(0).userId;
    }

    @Override
    public int getItemCount() {
        return queue.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ktv_pm_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating only Holder instances.
        onBindViewHolder((Holder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderParam, int position, @NonNull List<Object> payloads) {
        Holder holder = (Holder) holderParam;
        // With payloads, name, song, avatar and the button state of rows past 0 are left from the
        // previous bind. For example, after row 0 is removed, the row that moves up is renumbered
        // to 1 and gets the singing label without a click listener.
        if (!payloads.isEmpty()) {
            LogUtils.logPrint("KtvPMAdapter", "onBindViewHolder with payloads,position:" + position);
            TextView numView = holder.numView;
            TextView focusButton = holder.focusButton;
            numView.setText(String.valueOf(position + 1));
            if (position == 0) {
                focusButton.setVisibility(View.VISIBLE);
                focusButton.setBackgroundColor(Color.TRANSPARENT);
                focusButton.setText(R.string.singing);
                focusButton.setTextColor(redColor);
                focusButton.setOnClickListener(null);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * from indexes adapter.queue and is range-checked; position goes unchanged as the first
     * argument. Example: from=3 takes row 3's uid and looks up its queue number; nothing is sent
     * if the index is out of range or that uid has no queue info.
     */
    public static void changeQueuePosition(KtvPMAdapter adapter, int position, int from) {
        List<SingQueueInfo> list = adapter.queue;
        if (from < 0 || from >= list.size()) {
            return;
        }
        int toUid = list.get(from).userId;
        KtvQueueInfo queueInfo = KtvDataManager.getInstance().getQueueByUid(toUid);
        if (queueInfo != null) {
            int queueNumber = queueInfo.number;
            KtvProtoController.getInstance().changeQueue(position, queueNumber);
        }
    }

    public void onBindViewHolder(Holder holder, final int position) {
        final SingQueueInfo queueInfo = queue.get(position);
        SimpleUserInfo simpleUserInfo = queueInfo.user;
        TextView contentView = holder.content;
        TextView nameView = holder.nameView;
        TextView focusButton = holder.focusButton;
        contentView.setText(queueInfo.songName);
        AvatarView avatar = holder.avatar;
        avatar.setUid(queueInfo.userId);

		// The avatar URL comes from the cached user info when present, otherwise it is built from
		// the uid, while the name below comes from the entry's own user object.
		RequestManager manager = getGlideManager();
		int userId = queueInfo.userId;
		SimpleUserInfo info = SimpleUserManager.getInstance().getCachedUserInfo(userId);
		String url = info != null ? info.avatarUrl : ImageUtil.getUserImageUrl(userId);
		avatar.loadAvatar(manager, url);

        if (simpleUserInfo != null) {
            nameView.setText(simpleUserInfo.nickname);
        } else {
            nameView.setText(String.valueOf(queueInfo.userId));
        }
        // Recycled holders may still carry a listener from an earlier row, so it is cleared first
        // and only the "more" and cancel branches set one again.
        focusButton.setOnClickListener(null);
        // onClick reads this tag to learn which entry was tapped.
        focusButton.setTag(queueInfo);
        holder.numView.setText(String.valueOf(position + 1));

        // Order matters: row 0 is always the singer whatever the other flags, then adjust mode,
        // then the user's own row; everything else hides the button.
        if (position == 0) {
            focusButton.setVisibility(View.VISIBLE);
            focusButton.setBackgroundColor(Color.TRANSPARENT);
            focusButton.setText(R.string.singing);
            focusButton.setTextColor(redColor);
        } else if (canAdjustQueue) {
            focusButton.setVisibility(View.VISIBLE);
            focusButton.setBackgroundResource(R.drawable.ktv_icon_more);
            focusButton.setText("");
            focusButton.setTextColor(blueColor);
            focusButton.setOnClickListener(this);
        } else if (queueInfo.userId == this.userId) {
            focusButton.setVisibility(View.VISIBLE);
            focusButton.setOnClickListener(cancelListener);
            focusButton.setText(R.string.cancel_sing_queue);
            focusButton.setTextColor(grayColor);
            focusButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            focusButton.setVisibility(View.GONE);
        }
        avatar.setListener(avatarListener);
        // A new listener is created per bind so it captures this row's entry and not a recycled
        // one.
        holder.content.setOnClickListener(new SongClickListener(queueInfo));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ktv_pm_item_focus) {
            Object tag = v.getTag();
            // Only the focus button carries a SingQueueInfo tag, so other clicks are ignored.
            if (tag instanceof SingQueueInfo) {
                SingQueueInfo queueInfo = (SingQueueInfo) tag;
                int currentSize = queue.size();
                // A size of 2 means the fixed singer plus one waiting entry, leaving nothing to
                // reorder, so only a tip is shown before this fragment closes.
                if (currentSize <= 2) { //排除第一个固定的演唱人后，少于2个人时无活动空间
                    TipHelper.showStringRes(R.string.only_one_in_queue, Toast.LENGTH_SHORT);
                    fragment.dismissAllowingStateLoss();
                } else {
                    String[] items = AppApplication.getAvalibleContext().getResources().getStringArray(R.array.adjust_the_queue_operations);
                    AttenDialogFragment dialogFragment = AttenDialogFragment.newInstance(items, null);
                    dialogFragment.itemClickListener = new ChorusInfoClickListener(this, queueInfo);
                    // The dialog is added to the top activity and committed allowing state loss,
                    // so it still commits after state is saved; this fragment is dismissed
                    // afterwards.
                    FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dialogFragment, "AdjustQueueFragment");
                    ft.commitAllowingStateLoss();
                    fragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used only on the current user's own row when the queue cannot be adjusted.
            presenter.requestQueue();
        }
    };

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per inflated row; song text is forced red and hidden
         * entirely when AppUtils.enabled is set.
         */
        public final AvatarView avatar;
        public final TextView content;
        public final TextView nameView;
        public final TextView focusButton;
        public final TextView numView;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ktv_pm_item_icon);
            content = itemView.findViewById(R.id.ktv_pm_item_content);
            nameView = itemView.findViewById(R.id.ktv_pm_item_name);
            focusButton = itemView.findViewById(R.id.ktv_pm_item_focus);
            numView = itemView.findViewById(R.id.ktv_pm_item_num);

            Resources res = itemView.getResources();
            content.setTextColor(res.getColor(R.color.defined_red));

			if (AppUtils.enabled) {
				content.setVisibility(View.GONE);
			}
        }
    }
}
