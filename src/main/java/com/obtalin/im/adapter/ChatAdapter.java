/*
 * Shows one conversation's ChatInfo records in a RecyclerView, picking a row layout from each
 * record's type and filling in text, share cards, photos, voice clips and notification entries.
 * getItemViewType turns records into view types, and types 3 and 4 become 18 or 19 based on the
 * first tab field of their content. onCreateViewHolder picks a layout and holder class for that
 * type. onBindViewHolder caches the user's and the peer's profile values, calls the holder's bind,
 * then loads a chat bubble behind the view the holder names as its click target. For message,
 * photo and voice rows, odd view types other than 5 are the current user's and even ones the
 * peer's. Retry buttons pull a failed record out of items and the stored history and send it
 * again, and upload callbacks refresh the matching row by message id.
 */
package com.obtalin.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.glide.DrawableBackgroundViewTarget;
import app.alravex.glide.NinePatchChunk;
import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;
import app.alravex.utils.UrlSpanDecoder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Executors;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.im.controller.ChatController;
import com.obtalin.im.controller.ChatItemClickListener;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.UploadQueueTask;
import com.obtalin.im.widget.AlertDialog2;
import com.obtalin.im.widget.ProgressImageView;
import com.obtalin.im.widget.VoiceButton;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.UserInfo;
import com.obtalin.util.ActivityUtils;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.obtalin.util.StringUtils;
import com.obtalin.util.TimeFormatHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;
import com.utils.WebUtils;

import imchat.ClearMessageConfirmListener;
import imchat.ClearMessageLongClickListener;
import com.obtalin.fragments.DismissDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows live in the untyped items list and every accessor casts entries to ChatInfo, so any other
 * object stored there throws ClassCastException when it is read.
 */
public class ChatAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> implements UploadQueueTask.OnUploadStateChangeListener {

    public final Resources resources;
    public final LayoutInflater inflater;
    public final ChatController controller;
    /**
     * Rows in display order, where index i is adapter position i. The retry handlers remove from
     * it directly, and PhotoViewHolder gives this same list reference to its image view.
     */
    public final ArrayList items;
    /**
     * -1 means no voice message is recorded as playing. The voice click listener reads the old
     * value to stop that clip's button before it stores the new id.
     */
    public long playingMsgId = -1L;
    public ViewGroup parentView;
    /**
     * Host activity read from the controller's fragment at construction. It is preferred over
     * ResUtils when resolving default bubble drawables.
     */
    public final FragmentActivity activity;
    /**
     * Built once in the constructor and shared by every holder that renders decoded text.
     */
    public final MessageSpanDecoder spanDecoder;
    /**
     * Uid of the other party. Negative values change behaviour: -2, -3 and -5 get no URL spans, -4
     * shows the secretary icon, and for any negative peer, plain text rows read their text from
     * the seventh tab field.
     */
    public final int peerUid;
    /**
     * Peer profile, fetched lazily in onBindViewHolder and reused for the avatar value and the
     * peer bubble.
     */
    public UserInfo otherUser;
    /**
     * The current user's head value, filled on the first bind that finds the user's info. It is
     * used as the avatar image source.
     */
    public String selfName;
    /**
     * The peer's head value. While it is null, avatars are loaded by uid or, for peer -4, replaced
     * by the secretary icon.
     */
    public String otherName;
    /**
     * Fallback avatar name for peer rows whose item has no name.
     */
    public String defaultName;
    /**
     * When set before a bind, the row gets a long-press handler that offers to clear notification
     * rows.
     */
    public ClearMessageLongClickListener longClickListener;
    /**
     * When set before a bind, the row gets a click handler that routes notification rows to the
     * controller.
     */
    public ChatItemClickListener itemClickListener;

    /**
     * Reads the activity from the controller's fragment, so that fragment must already be
     * attached. The span decoder always gets face spans and gets URL spans for most peers.
     */
    public ChatAdapter(ChatController controller, int peerUid, String defaultName) {
        super(controller.fragment);
        this.controller = controller;
        activity = controller.fragment.getActivity();
        items = new ArrayList();
        resources = activity.getResources();
        inflater = LayoutInflater.from(activity);
        this.peerUid = peerUid;
        // Pixel size of the medium font dimension, handed to the decoder builder.
        int fontSize = resources.getDimensionPixelSize(R.dimen.fontsize_m);
        MessageSpanDecoder.Builder spanDecoderBuilder = new MessageSpanDecoder.Builder(fontSize);
        spanDecoderBuilder.spanDecoders.add(new FaceSpanDecoder());

        // The second test already covers every non-negative uid, so URL spans are added for every
        // peerUid except -2, -3 and -5. For example, -4 and -1 still get them.
        if (peerUid >= 0 ||
                (peerUid != -2 && peerUid != -3 && peerUid != -5)) {
            spanDecoderBuilder.spanDecoders.add(new UrlSpanDecoder());
        }
        // Builds the decoder once from the chosen span decoders.
        spanDecoder = spanDecoderBuilder.build();
        int selfUid = AppData.instance.tokenInfo.uid;
        this.defaultName = defaultName;
    }

    /**
     * Shows a centered retry/cancel dialog. If the context is not a FragmentActivity, no dialog
     * appears and listener never runs.
     */
    public static void showRetryDialog(Context context, View.OnClickListener listener)
    {
        if (!(context instanceof FragmentActivity))
            return;

        AlertDialog2 dialog = AlertDialog2.newInstance(
                context.getString(R.string.retry_send_message),
                context.getString(R.string.retry), context.getString(R.string.cancel));

        dialog.gravity = Gravity.CENTER;
        // Confirm dismisses first and then runs listener, so callers never need to dismiss the
        // dialog themselves. A null listener just closes it.
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                if (listener != null)
                    listener.onClick(v);
            }
        });

        // One listener serves both the cancel button and cancelListener, so every way of
        // cancelling only dismisses. The button is wired only if the dialog already exposes it.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        if (dialog.cancelButton != null)
        {
            dialog.cancelButton.setOnClickListener(l);
        }
        dialog.cancelListener = l;

        // Exceptions from show are printed and swallowed, so the caller cannot tell whether the
        // dialog appeared.
        try {
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions out of range give -1, which onCreateViewHolder sends to the default incoming-text
     * layout. Types other than 3 and 4 pass through unchanged. Types 3 and 4 become 18 or 19:
     * content 3\t42\tx gives 18, and 1\t42\tx gives 19.
     */
    @Override
    public int getItemViewType(int position) {
        ChatInfo item = getItem(position);
        if(item == null) {
            return -1;
        }
        int viewType = item.type;
        if(viewType != 3 && viewType != 4) {
            return viewType;
        }
        item = getItem(position);
        if (item != null) {
            // The stored type is overridden only when content has at least three tab fields. With
            // fewer, type 3 maps to 19 and type 4 to 19 as well, since neither is 3-or-6 after the
            // check below. A non-numeric first field makes Integer.valueOf throw
            // NumberFormatException.
            String[] vals = item.content.split("\t");
            if(vals != null && vals.length >= 3) {
                viewType = Integer.valueOf(vals[0]);
            }
        }
        // Kinds 3 and 6 use the comment layout (18), and every other kind uses the prompt layout
        // (19). CommentViewHolder binds both.
        if(viewType != 3 && viewType != 6) {
            return 19;
        }
        return 18;
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not applied. MessageViewHolder
     * sets match_parent/wrap_content itself for view type 6.
     */
    public View inflateItem(int layout) {
        return inflater.inflate(layout, null);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Ids are plain positions, so a row's id changes whenever rows before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives null when the message is not in items or its row is not currently laid out in the
     * list, because only holders in the layout are found by position.
     */
    public RecyclerView.ViewHolder findViewHolderByMsgId(long msgId) {
        int pos = findPositionByMsgId(msgId);
        if(pos != -1) {
            return controller.listView.findViewHolderForAdapterPosition(pos);
        }
        return null;
    }

    /**
     * A forward scan that returns the first match. findPositionByMsgId scans backward and returns
     * the last match, so the two agree only when msgIds are unique.
     */
    public ChatInfo findItemByMsgId(Long msgId) {
        for(int i = 0, n = items.size(); i < n; i++) {
            ChatInfo ci = (ChatInfo) items.get(i);
            if(ci.msgId == msgId) {
                return ci;
            }
        }
        return null;
    }

    /**
     * Scans from the end and skips null entries. Returns -1 when the id is absent, and the upload
     * callbacks take that to mean there is nothing to refresh.
     */
    public int findPositionByMsgId(long msgId) {
        if(items != null) {
            for (int i = items.size() - 1; i > -1; i--) {
                ChatInfo chat = (ChatInfo) items.get(i);
                if (chat != null && chat.msgId == msgId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Bounds-checked access. It returns null for any index outside the list, including the -1 that
     * getBindingAdapterPosition reports for a holder that is being removed.
     */
    public ChatInfo getItem(int id) {
        if(items==null || id < 0 || id >= items.size()) {
            return null;
        }
        return (ChatInfo)items.get(id);
    }

    /**
     * Holder for plain text, system, become-friend and share-card rows. The view type chosen at
     * creation decides which child views are looked up, and it stays fixed for the holder's
     * lifetime.
     */
    public class MessageViewHolder extends BaseChatViewHolder {

        public TextView timeText;
        public AvatarView avatar;
        public final TextView messageText;
        public ProgressBar sendingProgress;
        public ImageButton sendFailedButton;
        public ImageView iconImage;
        public TextView nameText;
        public TextView artistText;
        public View contentView;
        public View joinChorusButton;
        public final int viewType;

        public MessageViewHolder(View view, int viewType) {
            super(view, viewType);
            this.viewType = viewType;
            // System rows (2) have only a time and a message text. The avatar, status and card
            // views stay null.
            if (viewType == 2) {
                timeText = (TextView) view.findViewById(R.id.im_chat_item_time);
                messageText = (TextView) view.findViewById(R.id.im_chat_item_msg);
                return;
            }
            // Become-friend rows (6) have only the message text. Explicit params make the row span
            // the list width, because inflateItem attaches no layout params.
            if (viewType == 6) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                messageText = (TextView) view.findViewById(R.id.im_chat_item_msg);
                return;
            }
            timeText = (TextView) view.findViewById(R.id.im_chat_item_time);
            avatar = (AvatarView) view.findViewById(R.id.im_chat_item_avatar);
            messageText = (TextView) view.findViewById(R.id.im_chat_item_msg);
            sendFailedButton = (ImageButton) view.findViewById(R.id.send_failed_ib);
            sendingProgress = (ProgressBar) view.findViewById(R.id.progress);

            contentView = view.findViewById(R.id.im_chat_item_content);
            // Among the types onCreateViewHolder builds this holder for, only the card types 7 to
            // 12, 20 and 21 reach this branch. Only they get name, artist, icon and join views, so
            // nameText stays null for text rows, and bind relies on that to tell the two apart.
            if (viewType != 0
                    && viewType != 1
                    && viewType != 2
                    && viewType != 5
                    && viewType != 18
                    && viewType != 19) {
                nameText = (TextView) view.findViewById(R.id.item_name);
                artistText = (TextView) view.findViewById(R.id.item_artist);
                iconImage = (ImageView) view.findViewById(R.id.item_icon);
                joinChorusButton = view.findViewById(R.id.join_chorus);

                // Chorus song cards (11 and 12) show the artist and a join button. The button
                // opens song info for the song id that bind stored in the icon's tag, and does
                // nothing when that tag is not an Integer. Other cards hide both views and drop
                // the listener.
                if (viewType == 11 || viewType == 12) {
                    joinChorusButton.setVisibility(View.VISIBLE);
                    artistText.setVisibility(View.VISIBLE);
                    joinChorusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = iconImage.getTag(R.id.item_name);
                            if (tag != null && tag instanceof Integer) {
                                IntentHelper.startSongInfoActivity((Integer) tag, 1, false, true);
                            }
                        }
                    });
                } else {
                    joinChorusButton.setVisibility(View.GONE);
                    artistText.setVisibility(View.GONE);
                    joinChorusButton.setOnClickListener(null);
                }
                ((View)joinChorusButton.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View joinButton = iconImage;
                        Object badWord = messageText.getTag();
                        if (badWord == null) {
                            IntentHelper.startWorkActivity(
                                    6, "",
                                    ((Integer) joinButton.getTag(R.id.item_name)).intValue(),
                                    0L);
                            return;
                        }

                        if (viewType == 21 || viewType == 20) {
                            if (!(badWord instanceof JSONObject)) {
                                return;
                            }
                            JSONObject json = (JSONObject) badWord;
                            KtvRoomInfo ktvShareInfo = new KtvRoomInfo();
                            // parseInt throws NumberFormatException when shareRoomId is missing or
                            // not numeric, because optString then returns an empty or non-numeric
                            // string.
                            ktvShareInfo.roomId = Integer.parseInt(json.optString("shareRoomId"));
                            ktvShareInfo.roomName = json.optString("shareContent");
                            ktvShareInfo.coverUrl = json.optString("shareImageUrl");
                            ktvShareInfo.ownerName = json.optString("shareOwner");
                            // Starts the room from whichever activity is on top, then finishes
                            // that activity.
                            Activity activity = ActivityManager.getInstance().getTopActivity();
                            Intent intent = new Intent(activity, KtvLiveActivity.class);
                            intent.putExtra("RoomId", ktvShareInfo.roomId);
                            intent.putExtra("info", ktvShareInfo);
                            ActivityManager.startCurrentActivity(intent);
                            activity.finish();
                            return;
                        }

                        // A tag that is neither null nor a String, on non-KTV cards, also opens
                        // the work screen using the song id from the icon's tag.
                        if (!(badWord instanceof String)) {
                            IntentHelper.startWorkActivity(
                                    6, "",
                                    ((Integer) joinButton.getTag(R.id.item_name)).intValue(),
                                    0L);
                            return;
                        }
                        String bad = badWord.toString();
                        // b starts as a copy of the tag text. Only URLs that start with http and
                        // pass WebUtils.isAppUrl get the login token and the encoded device key
                        // appended, joined with ? when there is no query yet and & otherwise.
                        // Every other string is opened unchanged.
                        StringBuffer b = new StringBuffer(badWord.toString());
                        if (StringUtils.isNumeric(bad)) {
                            IntentHelper.startWorkActivity(
                                    6, "",
                                    Long.parseLong(bad), 0L);
                            return;
                        } else if (bad.startsWith("http") && WebUtils.isAppUrl(bad)) {
                            if (!bad.contains("?")) {
                                b.append("?");
                            } else {
                                b.append("&");
                            }
                            b.append("token=").append(AppData.instance.tokenInfo.token);
                            b.append("&uuid=").append(AppApplication.buildEncodedDeviceKey());
                        }
                        IntentHelper.openWebView(nameText.getText().toString(), b.toString());
                    }
                });
            } else {
                if (viewType == 0) {
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.im_chat_item_multi_layout);
                }
            }
        }

        /**
         * Fills the row from item according to the holder's fixed viewType. A null item returns
         * before any view is touched.
         */
        public void bind(int position, ChatInfo item) {
            final MessageSpanDecoder decoder = spanDecoder;
            final int pid = peerUid;
            if (item == null) {
                return;
            }
            LogUtils.logPrint("ChatAdapter", "TEXT:" + item.content);
            // System rows show content as plain text with no span decoding, and long press offers
            // copy.
            if (viewType == 2) {
                messageText.setText(item.content);
                if (item.time != null && !item.time.isEmpty()) {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(item.time);
                } else {
                    timeText.setVisibility(View.GONE);
                }
                setLongClickHandler(messageText, true);
                return;
            } else if (viewType == 6) {
                SimplifySpanBuilder builder = new SimplifySpanBuilder(messageText.getContext(), messageText);
                TextUnit unit = new TextUnit(ResUtils.getFormattedString(R.string.msg_become_friend, item.name));
                unit.gravity = 2;
                builder.append(unit);
                unit = new TextUnit(ResUtils.getString(R.string.friend_choose_group));
                unit.textColor = Color.parseColor("#2783ff");
                unit.gravity = 2;
                ClickableUnit cl = new ClickableUnit(new FriendSpanClickListener(item));
                cl.active = true;
                unit.clickableUnit = cl;
                builder.append(unit);
                messageText.setText(builder.build());
                setLongClickHandler(messageText, false);
                return;
            } else {
                if (item.time != null && !item.time.isEmpty()) {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(item.time);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)timeText.getLayoutParams();
                    // Only the first row gets a 10 dp top margin above its time label. Other rows
                    // must set it back to 0, because a reused holder may still carry the first
                    // row's margin.
                    if(position == 0) {
                        lp.topMargin = Util.dp2px(resources, 10.0F);
                    } else {
                        lp.topMargin = 0;
                    }
                } else {
                    timeText.setVisibility(View.GONE);
                }

                int itemViewType = ChatAdapter.this.getItemViewType(position);
                // odd view types are messages sent by the current user
                if (itemViewType % 2 == 1 && itemViewType != 5) {
                    // getMyInfo is read here with no null check, while onBindViewHolder does check
                    // it. This path assumes the current user's info is loaded.
                    avatar.setUid(UserInfoManager.getInstance().getMyInfo().uid);
                    avatar.setName(UserInfoManager.getInstance().getMyInfo().nickname);
                    // onBindViewHolder fills selfName before bind runs. While it is still null, no
                    // avatar image is requested for own rows.
                    if (selfName != null) {
                        avatar.loadAvatar(getGlideManager(), selfName);
                    }
                    if (sendingProgress == null) {
                        LogUtils.logDebug("ChatAdapter", "progress is null,viewType:%d", itemViewType);
                    }
                    // Each send state shows at most one of the spinner and the failure button. The
                    // null checks cover layouts that lack those views.
                    if (item.send_state == ChatInfo.SEND_STATE_ING) {
                        if (sendingProgress != null) {
                            sendingProgress.setVisibility(View.VISIBLE);
                        }
                        if (sendFailedButton != null) {
                            sendFailedButton.setVisibility(View.GONE);
                        }
                    } else if (item.send_state == ChatInfo.SEND_STATE_FAILED) {
                        if (sendingProgress != null) {
                            sendingProgress.setVisibility(View.GONE);
                        }
                        if (sendFailedButton != null) {
                            sendFailedButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sendingProgress != null) {
                            sendingProgress.setVisibility(View.GONE);
                        }
                        if (sendFailedButton != null) {
                            sendFailedButton.setVisibility(View.GONE);
                        }
                    }

                    if (sendFailedButton != null) {
                        // The listener is set again on every bind and looks up the row at click
                        // time with getBindingAdapterPosition, so it acts on where the holder is
                        // when tapped.
                        sendFailedButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Activity activity = ActivityUtils.getActivity(v);
                                if(activity == null) {
                                    return;
                                }

                                showRetryDialog(activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int pos = getBindingAdapterPosition();
                                        // A holder that was already removed reports -1 and is
                                        // ignored, as is any index past the end.
                                        if (pos < 0 || pos >= items.size()) return;
                                        // The failed record is removed from the list and from the
                                        // stored history, marked SEND_STATE_ING and handed to
                                        // ChatMsgHelper's send queue with true.
                                        ChatInfo item = (ChatInfo) items.remove(pos);
                                        notifyItemRemoved(pos);
                                        ChatRecordHelper.removeRecord(AppData.instance.tokenInfo.uid, item);
                                        item.send_state = ChatInfo.SEND_STATE_ING;
                                        if (sendingProgress != null)
                                        {
                                            sendingProgress.setVisibility(View.VISIBLE);
                                        }
                                        sendFailedButton.setVisibility(View.GONE);
                                        ChatMsgHelper.instance.enqueueSend(item, true);
                                    }
                                });
                            }
                        });
                    }
                }
                else {
                    // Peer rows show item.name, falling back to the constructor's defaultName when
                    // it is null or empty.
                    String name = item.name;
                    if (name == null || name.isEmpty()) {
                        name = defaultName;
                    }
                    avatar.setUid(pid);
                    avatar.setName(name);
                    // otherName is the peer profile value cached by onBindViewHolder. Until the
                    // profile arrives, the avatar loads by uid, except for peer -4.
                    if (otherName != null) {
                        avatar.loadAvatar(getGlideManager(), otherName);
                    } else {
                        // Only peer -4 has a fixed icon. It is set by a runnable posted on the
                        // avatar view 500 ms later, not immediately.
                        final int iconResId = pid == -4 ? R.drawable.secretary_icon : -1;
                        if (iconResId > 0) {
                            avatar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    avatar.setImageResource(iconResId);
                                }
                            }, 500L);
                        } else {
                            avatar.loadAvatar(getGlideManager(), pid);
                        }
                    }
                }
                // nameText is null only for non-card MessageViewHolders, which render their
                // content as decoded text with a copy long-press.
                if(nameText == null) {
                    // For negative peers the text is the seventh tab field of content, except the
                    // user's own type 1 messages to peer -4, which render whole. Content with six
                    // or fewer fields renders nothing.
                    if (pid < 0) {
                        if (pid == -4 && ChatAdapter.this.getItemViewType(position) == 1) {
                            decoder.render(messageText, item.content, true);
                        } else {
                            String[] vals = item.content.split("\t");
                            if (vals.length > 6) {
                                decoder.render(messageText, vals[6], true);
                            }
                        }
                        setLongClickHandler(messageText, true);
                        return;
                    }
                    decoder.render(messageText, item.content, true);
                    setLongClickHandler(messageText, true);
                    return;
                }
                // Cards use their container for long press, without the copy option.
                setLongClickHandler(contentView, false);
                String src = item.content;
                if(src == null) {
                    return;
                }
                // Card content is JSON. A parse failure is printed, and the text, name and icon
                // are not updated.
                try {
                    JSONObject json = new JSONObject(src);
                    String msg, image, name;
                    // A desc key marks a song card. Artist, description, cover and song name come
                    // from the song fields, and the song id goes into the icon tag. A null text
                    // tag tells the click handler to open the song.
                    if (json.has("desc")) {
                        artistText.setText(json.optString("oriArtist"));
                        msg = json.optString("desc");
                        image = json.optString("imageUrl");
                        name = json.optString("songName");
                        iconImage.setTag(R.id.item_name, json.optInt("songID"));
                        messageText.setTag(null);
                    } else {
                        // Other shares use shareUrl, or shareRoomId when shareUrl is absent, as
                        // the click target. It is stored on messageText, except for 20 and 21,
                        // which keep the whole JSON for the room launch.
                        msg = json.optString("shareContent");
                        String title = json.optString("shareTitle");
                        image = json.optString("shareImageUrl");
                        String shareName = json.optString("shareUrl", null);
                        if (shareName == null) {
                            shareName = json.optString("shareRoomId");
                        }
                        iconImage.setTag(null);
                        if (viewType != 21 && viewType != 20) {
                            messageText.setTag(shareName);
                        } else {
                            messageText.setTag(json);
                        }

                        // A numeric target swaps the share content into nameText and the title
                        // into messageText. The artist line shows shareSinger, or else the
                        // formatted room id. With neither, the artist line is hidden.
                        if(StringUtils.isNumeric(shareName)) {
                            artistText.setVisibility(View.VISIBLE);
                            String artistName = json.optString("shareSinger", null);
                            if (artistName == null) {
                                if(json.has("shareRoomId")) {
                                    artistName = context.getString(R.string.room_id_content, json.optInt("shareRoomId"));
                                } else {
                                    artistText.setVisibility(View.GONE);
                                }
                            }
                            artistText.setText(artistName);
                            name = msg;
                            msg = title;
                        } else if(viewType != 7 && viewType != 8) {
                            name = title;
                        } else {
                            name = msg;
                            msg = title;
                        }
                    }
                    messageText.setText(msg);
                    nameText.setText(name);
                    // The cover loads through Glide with the share placeholder, no animation and
                    // full disk caching.
                    getGlideManager().load(image)
                        .placeholder(R.drawable.share_obtalin).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(iconImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Names the view that onBindViewHolder paints the chat bubble onto: the message text for 0
         * and 1, and the card container for card types. System, become-friend and type 5 rows
         * return null and get no bubble.
         */
        public View getClickTarget() {
            switch(viewType) {
                case 0:
                case 1:
                    return messageText;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 20:
                case 21:
                    return contentView;
                default: return null;
            }
        }
    }

    /**
     * Layouts come in pairs: even types are the peer's and odd types the user's (0/1 text, 14/15
     * voice, 16/17 photo, 8/7, 10/9, 12/11 and 20/21 cards). Unlisted types such as 5 fall back to
     * the incoming text layout. The view type is passed as the holder's second argument, which
     * BaseChatViewHolder stores in its field named position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentView = parent;
        switch (viewType) {
            case 0:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_other_item), viewType);
            case 1:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_me_item), viewType);
            case 2:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_sys_item), viewType);
            case 18:
                return new CommentViewHolder(inflateItem(R.layout.im_chat_comment_item), viewType);
            case 19:
                return new CommentViewHolder(inflateItem(R.layout.im_chat_propmt_item), viewType);
            case 16:
                return new PhotoViewHolder(inflateItem(R.layout.im_chat_other_photo_item), viewType);
            case 17:
                return new PhotoViewHolder(inflateItem(R.layout.im_chat_me_photo_item), viewType);
            case 14:
                return new VoiceViewHolder(inflateItem(R.layout.im_chat_other_voice_item), viewType);
            case 15:
                return new VoiceViewHolder(inflateItem(R.layout.im_chat_me_voice_item), viewType);

            case 7:
            case 9:
            case 11:
            case 21:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_me_chorus_item), viewType);
            case 8:
            case 10:
            case 12:
            case 20:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_other_chorus_item), viewType);
            case 6:
                return new MessageViewHolder(inflateItem(R.layout.im_chat_become_friend), viewType);
        }
        return new MessageViewHolder(inflateItem(R.layout.im_chat_other_item), viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // chatInfo is set before bind, because setLongClickHandler, which is called inside bind,
        // reads it.
        final ChatInfo item = getItem(position);
        BaseChatViewHolder baseHolder = (BaseChatViewHolder) holder;
        baseHolder.chatInfo = item;
        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        // Profile values are cached on the first bind that finds them. selfName stays null until
        // the user's info exists.
        if(selfName == null && info != null) {
            selfName = info.head;
        }
        // Only positive peer uids look up a profile here. When getUserInfoOrRefresh returns null,
        // later binds ask again until it returns a profile.
        if(otherName == null && peerUid > 0) {
            if(otherUser == null) {
                otherUser = UserInfoManager.getInstance().getUserInfoOrRefresh(peerUid,
                        0, true, true);
            }
            if(otherUser != null) {
                otherName = otherUser.head;
            }
        }
        baseHolder.bind(position, item);

        View clickView;
        // Bubbles are loaded only for holders that report a click target, and only after bind.
        // VoiceViewHolder's own background resource is therefore set first and the bubble load
        // follows.
        if((clickView = baseHolder.getClickTarget()) != null) {
            // position holds the holder's view type, so odd types get the user's bubble and even
            // types the peer's.
            int type = baseHolder.position % 2;
            if(type == 1) {
                String chatBg = "";
                boolean useThumb = false;
                UserInfo info2 = UserInfoManager.getInstance().getMyInfo();
                if(info2 != null) {
                    Accessory acc = info2.chatBox;
                    // The user's bubble URL comes from the chat box accessory's config url when
                    // the accessory is shown. Otherwise the chat box name is used with useThumb
                    // true, which loadBubbleBackground passes as the nine-patch option. Without
                    // user info the URL stays empty and the default bubble is used.
                    if(acc != null && acc.show && acc.config != null) {
                        chatBg = acc.config.optString("url", "");
                    }
                    if(TextUtils.isEmpty(chatBg)) {
                        chatBg = info2.getChatBoxName();
                        useThumb = true;
                    }
                } else {
                    useThumb = true;
                }
                baseHolder.loadBubbleBackground(clickView, R.drawable.im_chat_me_bg, chatBg, useThumb);
            } else {
                // The peer bubble uses the peer's chat box name with the nine-patch option off.
                // Without a profile the URL is empty and the default peer drawable is used.
                if(otherUser == null) {
                    otherUser = UserInfoManager.getInstance().getUserInfoOrRefresh(peerUid,
                            0, true, true);
                }
                String chatBg = "";
                boolean useThumb = false;
                if(otherUser != null) {
                    chatBg = otherUser.getChatBoxName();
                }
                baseHolder.loadBubbleBackground(clickView, R.drawable.im_chat_other_bg, chatBg, useThumb);
            }
        }

        // Row clicks are wired only when a listener was set before this bind. The handler reads
        // the position at click time through the listener's controller and adapter. Types 18 and
        // 19 go to handleChatInfoClick, and any other type only notifies the content click
        // listener.
        if(itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adPos = holder.getBindingAdapterPosition();
                    ChatController chatController = itemClickListener.controller;
                    int itemViewType = chatController.adapter.getItemViewType(adPos);
                    LogUtils.logDebug("ChatController", "OnItemClick ItemViewType : " + itemViewType);
                    if (itemViewType != 18 && itemViewType != 19) {
                        ChatController.ContentClickListener listener = chatController.contentClickListener;
                        if (listener != null) {
                            listener.onContentClick();
                        }
                        return;
                    }
                    // Exceptions from handling a notification click are printed and swallowed.
                    try {
                        ChatController.handleChatInfoClick(chatController, chatController.adapter.getItem(adPos));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if(longClickListener != null)
        {
            // Long press on the row acts only on notification rows (18 and 19), opening a confirm
            // dialog whose ok action goes to ClearMessageConfirmListener with the row's position.
            // Other types return false, so the press is not consumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int adPos = holder.getBindingAdapterPosition();
                    ClearMessageLongClickListener listener = longClickListener;
                    ChatController chatController = listener.controller;
                    FragmentActivity hostActivity = chatController.activity;
                    int itemViewType = chatController.adapter.getItemViewType(adPos);
                    if (itemViewType != 19 && itemViewType != 18) {
                        return false;
                    }
                    AlertDialog dialog = AlertDialog.newInstance(null,
                            hostActivity.getString(R.string.confirm_clear_single_notification),
                            hostActivity.getString(R.string.ok), hostActivity.getString(R.string.cancel), true);
                    dialog.setListeners(new ClearMessageConfirmListener(listener, adPos, dialog),
                            new DismissDialogListener(dialog));
                    // Committed with commitAllowingStateLoss, so a long press after the activity
                    // has saved its state does not throw IllegalStateException.
                    FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "clearDialog");
                    transaction.commitAllowingStateLoss();
                    return true;
                }
            });
        }
    }

    /**
     * Shared base for every holder. It keeps the bound ChatInfo and the context, and stores the
     * view type it was created for in the field named position. Subclasses fill their views in
     * bind and name their bubble view in getClickTarget, with null meaning none.
     */
    public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder
    {
        public ChatInfo chatInfo;
        public final ChatAdapter chatAdapter = ChatAdapter.this;
        public final Context context;
        /**
         * Holds the view type, not an adapter position. AvatarChatViewHolder and onBindViewHolder
         * test its parity.
         */
        public final int position;

        public BaseChatViewHolder(View view, int pos)
        {
            super(view);
            position = pos;
            context = view.getContext();
        }

        public abstract void bind(int position, ChatInfo item);

        public abstract View getClickTarget();

        /**
         * Always goes through Glide into a DrawableBackgroundViewTarget wrapping target. An empty
         * url loads an empty model with the default bubble as placeholder. Any other url loads
         * with isThumb as the nine-patch option, skipping the memory cache and keeping only source
         * data in the disk cache.
         */
        public void loadBubbleBackground(View target, int defaultBg, String url, boolean isThumb) {
            FragmentActivity cxt = ChatAdapter.this.activity;
            RequestManager glideManager = getGlideManager();
            Executor executor = Executors.mainThreadExecutor();

            if (TextUtils.isEmpty(url)) {
                // The activity resolves the default drawable when present, and ResUtils is the
                // fallback when it is null.
                Drawable defaultDrawable = cxt != null ?
                        ContextCompat.getDrawable(cxt, defaultBg) :
                        ResUtils.getDrawable(defaultBg);
                RequestBuilder<Drawable> builder = glideManager.load("")
                        .placeholder(defaultDrawable);
                DrawableBackgroundViewTarget viewTarget = new DrawableBackgroundViewTarget(target);
                viewTarget.ignoreSize = false;
                builder.into(viewTarget);
                return;
            }
            RequestBuilder<Drawable> builder = glideManager.load(url)
                    .placeholder(cxt != null? ContextCompat.getDrawable(cxt, defaultBg) : ResUtils.getDrawable(defaultBg))
                    .set(NinePatchChunk.IS_NINE_PATCH, isThumb)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            DrawableBackgroundViewTarget viewTarget = new DrawableBackgroundViewTarget(target);
            viewTarget.ignoreSize = true;
            builder.into(viewTarget);
        }

        /**
         * Attaches a ChatLongClickListener built from this holder and forCopy. When the holder has
         * no bound ChatInfo, any previous long-press listener on the view is cleared instead.
         */
        public void setLongClickHandler(View view, boolean forCopy) {
            if (chatInfo == null) {
                view.setOnLongClickListener(null);
                return;
            }
            ChatLongClickListener l = new ChatLongClickListener(BaseChatViewHolder.this, forCopy);
            view.setOnLongClickListener(l);
        }
    }

    /**
     * Base for photo and voice rows. It finds the name, avatar and time views by the tv_ and img_
     * ids those layouts share, and fills them before the subclass adds its media.
     */
    public abstract class AvatarChatViewHolder extends BaseChatViewHolder {

        public final TextView timeText;
        public final TextView nameText;
        public final AvatarView avatar;

        public AvatarChatViewHolder(View view, int pos) {
            super(view, pos);
            nameText = (TextView)view.findViewById(R.id.tv_name);
            avatar = (AvatarView)view.findViewById(R.id.img_avatar);
            timeText = (TextView)view.findViewById(R.id.tv_time);
        }

        /**
         * Decides own or peer from the holder's view type in the position field, not from the
         * item: odd and not 5 is the user's. For example, 15 and 17 show the user's avatar, and 14
         * and 16 the peer's.
         */
        public void bind(int position, ChatInfo item)
        {
            final int pid = peerUid;
            int type = this.position;
            if(type % 2 == 1 && type != 5) {
                avatar.setUid(UserInfoManager.getInstance().getMyInfo().uid);
                avatar.setName(UserInfoManager.getInstance().getMyInfo().nickname);
                // Loads the user's head value straight into the avatar with Glide, using the
                // default avatar placeholder. Nothing is loaded while selfName is empty.
                if (!TextUtils.isEmpty(selfName)) {
                    getGlideManager().load(selfName).placeholder(R.drawable.default_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(avatar);
                }
            } else {
                String name = item.name;
                if(name == null || name.isEmpty()) {
                    name = defaultName;
                }
                avatar.setUid(pid);
                avatar.setName(name);
                // Without otherName, only peer -4 gets an image here (the secretary icon after 500
                // ms). Other peers start no avatar load in this branch.
                if (otherName != null) {
                    getGlideManager().load(otherName).placeholder(R.drawable.default_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(avatar);
                } else {
                    final int iconResId = pid == -4 ? R.drawable.secretary_icon : -1;
                    if(iconResId > 0) {
                        avatar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                avatar.setImageResource(iconResId);
                            }
                        }, 500L);
                    }
                }
            }

            // nameText shows item.name even when it is empty, whereas the avatar name falls back
            // to defaultName.
            nameText.setText(item.name);
            // A timeMillis of 0 or less hides the time. Larger values are shown as relative time.
            if (item.timeMillis > 0L) {
                timeText.setText(TimeFormatHelper.instance.formatRelativeTime(item.timeMillis, false));
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image rows, 16 for the peer and 17 for the user. The image itself is handled by
     * ProgressImageView from the activity, item and list it receives.
     */
    public class PhotoViewHolder extends AvatarChatViewHolder {

        public final ProgressImageView imageView;
        public final ImageButton errorButton;

        public PhotoViewHolder(View view, int pos) {
            super(view, pos);
            imageView = (ProgressImageView)view.findViewById(R.id.img_container);
            errorButton = (ImageButton)itemView.findViewById(R.id.img_upload_error);
            // Only layouts that contain the error button get a retry. Retry removes the failed row
            // and its stored record, then sends the file whose path is in content again as type
            // 17.
            if(errorButton != null) {
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatAdapter.showRetryDialog(controller.activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = getBindingAdapterPosition();
                                // A position of -1 or one past the end is ignored.
                                if(pos < 0 || pos >= items.size())
                                    return;
                                ChatInfo info = (ChatInfo)items.remove(pos);
                                notifyItemRemoved(pos);
                                File f = new File(info.content);
                                ChatRecordHelper.removeRecord(AppData.instance.tokenInfo.uid, info);
                                if(controller != null) {
                                    controller.sendMediaFile(17, 0, f);
                                }
                            }
                        });
                    }
                });
            }
        }

        /**
         * Gives the image view the activity, the item and the adapter's own items list (the same
         * reference, so later removals are visible to it) before placing it next to the avatar.
         */
        public void bind(int position, ChatInfo item) {
            super.bind(position, item);
            imageView.setActivity(controller.activity);
            imageView.setChatInfo(item);
            imageView.messages = items;
            setLongClickHandler(imageView, false);
            StringBuilder b = new StringBuilder();
            b.append("  Progress : ").append(item.progress)
                    .append("   position : ").append(position)
                    .append("    State : ").append(item.uploadState);
            LogUtils.logPrint("ChatAdapter", b.toString());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            // Rules are added, not cleared. A holder keeps one view type, and for photos
            // getItemViewType is the item type, so one holder always adds the same horizontal
            // rule.
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.img_avatar);
            // Own photos store the position on the error button. They show it on upload failure,
            // hide it while uploading, and otherwise show it only when sending failed.
            if (item.type == 17) {
                errorButton.setTag(position);
                if(item.uploadState == ChatInfo.UPLOAD_FAITURE) {
                    errorButton.setVisibility(View.VISIBLE);
                } else if(item.uploadState == ChatInfo.UPLOAD_ING) {
                    errorButton.setVisibility(View.GONE);
                } else {
                    if(item.send_state == ChatInfo.SEND_STATE_FAILED) {
                        errorButton.setVisibility(View.VISIBLE);
                    } else {
                        errorButton.setVisibility(View.GONE);
                    }
                }
                lp.addRule(RelativeLayout.LEFT_OF, R.id.img_avatar);
                return;
            }
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
        }

        /**
         * Photos get no bubble.
         */
        public View getClickTarget() {
            return null;
        }
    }

    /**
     * Notification rows (view types 18 and 19). They parse tab-separated content into the avatar,
     * a type label, the text and a time.
     */
    public class CommentViewHolder extends BaseChatViewHolder {

        public final TextView contentText;
        public final TextView typeText;
        public final TextView whichText;
        public final TextView timeText;
        public final AvatarView avatar;
        public final View funContainer;

        public CommentViewHolder(View view, int pos) {
            super(view, pos);
            avatar = (AvatarView) view.findViewById(R.id.im_chat_item_avatar);
            typeText = (TextView) view.findViewById(R.id.im_chat_item_type);
            contentText = (TextView) view.findViewById(R.id.im_chat_item_content);
            timeText = (TextView) view.findViewById(R.id.im_chat_item_time);
            whichText = (TextView) view.findViewById(R.id.im_chat_item_which);
            TextView funButton = (TextView) view.findViewById(R.id.btn_fun);
            funContainer = view.findViewById(R.id.btn_fun_container);
        }

        public void bind(int position, ChatInfo item) {
            // content must be non-null, since it is split directly.
            String content = item.content;
            // fields are separated by tabs: type, uid, name, then type specific values
            String[] vals = content.split("\t");
            // With fewer than three fields, bind returns before setting anything.
            if(vals == null || vals.length < 3) {
                return;
            }
            // The kind and the uid must be integers. Integer.valueOf throws NumberFormatException
            // otherwise, and nothing here catches it.
            int type = Integer.valueOf(vals[0]);
            try {
                Integer.valueOf(vals[2]);
            } catch (Exception e2) {
            }
            String name = vals[2];
            int uid = Integer.valueOf(vals[1]);
            avatar.setUid(uid);
            avatar.setName(name);
            // The avatar comes from the sender uid in field 1, not from peerUid.
            avatar.loadAvatar(getGlideManager(), uid);

            String text = null;
            int typeResId = -1;
            // Each kind sets a label and a text. Kinds outside 1 to 8 leave text null and
            // typeResId -1, so only the avatar and the time are updated.
            switch (type) {
                case 1:
                {
                    typeResId = R.string.attention;
                    text = resources.getString(R.string.info_push_focus, name);
                    break;
                }
                case 2:
                {
                    typeResId = R.string.friends;
                    text = resources.getString(R.string.info_push_friend, name);
                    break;
                }
                case 3:
                {
                    // A song comment needs more than seven fields for its text (field 3, a colon,
                    // then field 6) and more than five for the song line taken from field 4.
                    if(vals.length > 7) {
                        text = vals[3] + ": " + vals[6];
                    }
                    if (vals.length > 5) {
                        String songInfo = resources.getString(R.string.comment_which_song, vals[4]);
                        whichText.setVisibility(View.VISIBLE);
                        whichText.setText(songInfo);
                    }
                    typeResId = R.string.song_comment;
                    break;
                }
                case 4:
                {
                    // For example, 4\t42\tx\tA\tB has five fields, so the praise text is built
                    // from A and B. With four or fewer fields the text is empty.
                    if(vals.length > 4) {
                        text = resources.getString(R.string.info_push_praise, vals[3], vals[4]);
                    } else {
                        text = "";
                    }
                    typeResId = R.string.praise;
                    break;
                }
                case 5:
                {
                    if(vals.length > 4) {
                        text = resources.getString(R.string.info_push_new_song, vals[3], vals[4]);
                    } else {
                        text = "";
                    }
                    typeResId = R.string.new_song_push;
                    break;
                }
                case 6:
                {
                    // Replies need more than six fields for their text, and the which-song line is
                    // hidden.
                    if(vals.length > 6) {
                        text = vals[3] + ": " + vals[6];
                    }
                    whichText.setVisibility(View.GONE);
                    typeResId = R.string.comment_answer;
                    break;
                }
                case 7:
                {
                    typeResId = R.string.chorus;
                    if(vals.length > 4) {
                        text = resources.getString(R.string.info_push_join_chorus, vals[3], vals[4]);
                    } else {
                        text = "";
                    }
                    break;
                }
                case 8:
                {
                    // Gifts take the sender from field 3 and the gift text from field 6, with
                    // spaces turned into x. Both are written directly, skipping the span decoder.
                    // With six or fewer fields, both are empty.
                    if(vals.length > 6) {
                        name = vals[3];
                        text = vals[6].replace(" ", "x");
                    } else {
                        name = "";
                        text = "";
                    }
                    typeText.setText(name);
                    contentText.setText(resources.getString(R.string.gift_giving_you, text));
                    break;
                }
            }
            // Non-gift kinds set the label only when one was chosen, and pass the text through the
            // shared span decoder.
            if(type != 8) {
                if(typeResId > 0)
                    typeText.setText(typeResId);
                if(text != null) {
                    spanDecoder.render(contentText, text, true);
                }
            }

            // The time is always shown. A timeMillis of 0 is formatted as the epoch moment rather
            // than hidden.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.timeMillis);
            Date date = calendar.getTime();
            text = TimeFormatHelper.dateTimeFormat.format(date);
            timeText.setText(text);
        }

        public View getClickTarget() {
            return null;
        }
    }

    /**
     * Voice rows, 14 for the peer and 15 for the user. The holder is also the click listener for
     * its own upload error button.
     */
    public class VoiceViewHolder extends AvatarChatViewHolder implements View.OnClickListener {
        public final ProgressBar progress;
        public final ImageButton errorButton;
        public final VoiceButton voiceButton;
        public final TextView voiceTimeText;
        public final String voiceTimeFormat;
        public final int defaultVoiceWidth;
        public final ImageView unreadIcon;

        /**
         * The duration and the unread marker start hidden, and bind shows them by state. The
         * format string and base width are read once per holder.
         */
        public VoiceViewHolder(View view, int pos) {
            super(view, pos);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            errorButton = (ImageButton) itemView.findViewById(R.id.img_upload_error);
            voiceButton = (VoiceButton) itemView.findViewById(R.id.btn_voice);
            voiceTimeText = (TextView) itemView.findViewById(R.id.tv_voice_time);
            voiceTimeText.setVisibility(View.GONE);
            unreadIcon = (ImageView) itemView.findViewById(R.id.img_no_read);
            if(unreadIcon != null) {
                unreadIcon.setVisibility(View.GONE);
            }
            Resources r = context.getResources();
            voiceTimeFormat = r.getString(R.string.im_vocie_time);
            defaultVoiceWidth = r.getDimensionPixelSize(R.dimen.im_voice_default_width);
        }

        public void bind(int position, ChatInfo item) {
            super.bind(position, item);
            // Own clips align right, with the user's bubble and the icon padding on the right.
            // Peer clips mirror this on the left.
            if(item.type == 15) {
                voiceButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                voiceButton.setBackgroundResource(R.drawable.im_chat_me_bg);
                voiceButton.setPadding(0, 0, voiceButton.iconSize, 0);
                voiceButton.icon.setBackgroundResource(R.drawable.im_chat_me_voice);
            } else {
                voiceButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                voiceButton.setBackgroundResource(R.drawable.im_chat_other_bg);
                voiceButton.setPadding(voiceButton.iconSize,0, 0, 0);
                voiceButton.icon.setBackgroundResource(R.drawable.im_chat_other_voice);
            }
            voiceButton.setTag(item);
            // A fresh listener on every bind ties playback across rows together through
            // playingMsgId. A different clip that is playing is stopped on its holder, an incoming
            // clip's unread marker is cleared, and the clicked id becomes the playing one.
            voiceButton.setOnVoiceButtonClickListener(new VoiceButton.OnVoiceButtonClickListener() {
                @Override
                public void onVoiceClick(ChatInfo info) {
                    // If the previous clip's row is not laid out, no holder is found and nothing
                    // is stopped.
                    if(playingMsgId != -1L && playingMsgId != info.msgId) {
                        RecyclerView.ViewHolder preHolder = findViewHolderByMsgId(playingMsgId);
                        if(preHolder != null
                                && preHolder instanceof VoiceViewHolder) {
                            VoiceButton vb = ((VoiceViewHolder) preHolder).voiceButton;
                            ChatInfo preInfo = findItemByMsgId(playingMsgId);
                            vb.stopPlaying(preInfo, false);
                        }
                    }
                    if(info.type == 14) {
                        RecyclerView.ViewHolder preHolder = findViewHolderByMsgId(info.msgId);
                        if(preHolder != null
                                && preHolder instanceof VoiceViewHolder) {
                            ImageView unreadIcon = ((VoiceViewHolder) preHolder).unreadIcon;
                            if(unreadIcon != null) {
                                unreadIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                    playingMsgId = info.msgId;

                }
            });
            setLongClickHandler(voiceButton, false);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)voiceButton.getLayoutParams();
            // Width grows 3 px per unit of voiceTime on top of the default width, so a voiceTime
            // of 10 adds 30 px.
            lp.width = item.voiceTime * 3 + defaultVoiceWidth;
            voiceButton.setLayoutParams(lp);
            // voiceTimeFormat is a String.format pattern that takes voiceTime as its single
            // argument.
            String text = String.format(voiceTimeFormat, item.voiceTime);
            voiceTimeText.setText(text);

            // Own clips: uploading shows the spinner, and a failed upload shows the error button.
            // After upload, a sent clip shows its duration, a sending clip the spinner, and any
            // other send state the error button.
            if (item.type == 15) {
                errorButton.setTag(position);
                errorButton.setOnClickListener(this);
                if(item.uploadState == ChatInfo.UPLOAD_ING) {
                    if(progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                    errorButton.setVisibility(View.GONE);
                    voiceTimeText.setVisibility(View.GONE);
                } else if(item.uploadState == ChatInfo.UPLOAD_FAITURE) {
                    errorButton.setVisibility(View.VISIBLE);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    voiceTimeText.setVisibility(View.GONE);
                } else {
                    if(item.send_state == ChatInfo.SEND_STATE_SUCCESS) {
                        voiceTimeText.setVisibility(View.VISIBLE);
                        errorButton.setVisibility(View.GONE);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        return;
                    } else if(item.send_state == ChatInfo.SEND_STATE_ING) {
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        errorButton.setVisibility(View.GONE);
                        voiceTimeText.setVisibility(View.GONE);
                        return;
                    }
                    errorButton.setVisibility(View.VISIBLE);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    voiceTimeText.setVisibility(View.GONE);
                }
            } else {
                // Peer clips always show the duration, and show the unread marker while read_state
                // is NO_READ.
                if(item.read_state == ChatInfo.NO_READ) {
                    unreadIcon.setVisibility(View.VISIBLE);
                } else {
                    unreadIcon.setVisibility(View.GONE);
                }
                voiceTimeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The voice button is the bubble target, so onBindViewHolder loads the chat box background
         * onto it.
         */
        public View getClickTarget() {
            return voiceButton;
        }

        /**
         * Handles only the error button. Retry removes the row and its record and resends the file
         * in content as type 15 with the same voiceTime, but only when that file still exists.
         * Otherwise nothing changes.
         */
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.img_upload_error:
                    final Activity activity = ActivityUtils.getActivity(v);
                    if(activity != null) {
                        ChatAdapter.showRetryDialog(activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getItem returns null for -1 or a stale position, and nothing
                                // happens then.
                                int pos = getBindingAdapterPosition();
                                ChatInfo info = getItem(pos);
                                if(info != null) {
                                    File file = new File(info.content);
                                    if(file.exists()) {
                                        items.remove(pos);
                                        ChatAdapter.this.notifyItemRemoved(pos);
                                        ChatRecordHelper.removeRecord(AppData.instance.tokenInfo.uid, info);
                                        if(controller != null) {
                                            controller.sendMediaFile(15, info.voiceTime, file);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Each upload callback finds the row for msgId by a backward linear scan and calls
     * notifyItemChanged, so the holder redraws its progress and state from the item. Ids not
     * present in items are ignored.
     */
    @Override
    public void onUploadStateChanged(long msgId) {
        int pos = findPositionByMsgId(msgId);
        if(pos != -1) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Every progress tick causes a full rebind of that row, including the profile checks and the
     * bubble load in onBindViewHolder.
     */
    @Override
    public void onUploadProgressChanged(long msgId) {
        int pos = findPositionByMsgId(msgId);
        if(pos != -1) {
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onUploadFinished(long msgId) {
        int pos = findPositionByMsgId(msgId);
        if(pos != -1) {
            notifyItemChanged(pos);
        }
    }

    public interface OnItemClickListener {
    }

    public interface OnItemLongClickListener {
    }
}
