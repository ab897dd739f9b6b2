/*
 * A dialog that previews a shared item and sends it to a chat partner. It reads a ChatInfo from
 * the "info" argument and parses that message's JSON content into a title, content, image URL and
 * singer. On confirm it queues the share message through the ChatMsgHelper singleton, then queues
 * an optional typed note, hides the keyboard and finishes the host activity. onCreate fills the
 * share fields that onCreateView displays. onClick depends on chatInfo from onCreate and on
 * messageInput from onCreateView.
 */
package com.obtalin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obtalin.R;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.util.StringUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import org.json.JSONObject;

/**
 * used for share songs to friend
 */
public class ShareToFriendDialog extends DialogFragment implements View.OnClickListener
{
    public String shareTitle;
    public String shareContent;
    public String shareImageUrl;
    public String shareSinger;
    public ChatInfo chatInfo;
    public EditText messageInput;
    public final ChatMsgHelper chatMsgHelper = ChatMsgHelper.instance;

    @Override
    public final void dismiss()
    {
        // Dismissal always goes through dismissAllowingStateLoss, so closing after the host saved
        // its state does not throw IllegalStateException.
        this.dismissAllowingStateLoss();
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                this.dismissAllowingStateLoss();
                break;
            case R.id.btn_confirm:
                ChatInfo info = chatInfo;
                // The share message is recorded under its msgId and queued first, so it always
                // goes out before the optional typed note.
                chatMsgHelper.messagesById.put(info.msgId, info);
                chatMsgHelper.enqueueSend(info, true);
                String inputText = messageInput.getText().toString();
                // Input that is empty or only whitespace sends no note; otherwise the untrimmed
                // text is sent.
                if (inputText.trim().length() > 0)
                {
                    // The note is a new ChatInfo of type 1, addressed to the same uid and name as
                    // the shared message.
                    ChatInfo chat = new ChatInfo();
                    chat.type = 1;
                    ChatInfo tt = chatInfo;
                    chat.uid = tt.uid;
                    chat.name = tt.name;
                    chat.content = inputText;
                    chatMsgHelper.enqueueSend(chat, true);
                }
                InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (methodManager != null)
                {
                    methodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
                // The whole host activity is finished, not just this dialog.
                getActivity().finish();
                break;
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        try
        {
            // Any failure here (missing arguments, a wrong type, invalid JSON) is only logged, and
            // the share fields stay null. optString yields "" for absent keys.
            chatInfo = (ChatInfo) getArguments().getSerializable("info");
            JSONObject object = new JSONObject(chatInfo.content);
            shareTitle = object.optString("shareTitle");
            shareContent = object.optString("shareContent");
            shareImageUrl = object.optString("shareImageUrl");
            shareSinger = object.optString("shareSinger");
            String shareUrl = object.optString("shareUrl");
            // The type is inferred only when it is not already positive. A numeric shareUrl such
            // as "12345" gives 9, and anything else, including "", gives 7.
            if (chatInfo.type <= 0)
            {
                if (StringUtils.isNumeric(shareUrl))
                    chatInfo.type = 9;
                else chatInfo.type = 7;
            }
        }
        catch (Exception e)
        {
            LogUtils.logError("ShareToFriendDialog", e);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_share_to_friend, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(shareTitle);
        TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
        tvContent.setText(shareContent);
        // The singer line stays in its layout default state unless a singer name is present.
        if (!TextUtils.isEmpty(shareSinger))
        {
            TextView tvSinger = (TextView) v.findViewById(R.id.tv_singer);
            tvSinger.setVisibility(View.VISIBLE);
            tvSinger.setText(shareSinger);
        }
        ImageView ivImg = (ImageView) v.findViewById(R.id.iv_img);
        if (!TextUtils.isEmpty(shareImageUrl))
        {
            // The 4 dp corner radius is converted to pixels for the image view's context before
            // Glide applies it.
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(Util.dpToPxContext(ivImg.getContext(), 4.0F)));
            Glide.with(this).load(shareImageUrl)
                    .apply(options)
                    .into(ivImg);
        }
        messageInput = (EditText) v.findViewById(R.id.edt_msg);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return v;
    }
}
