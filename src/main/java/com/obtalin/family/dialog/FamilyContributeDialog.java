/*
 * Provides a dialog in which the current user gives some of their own popularity to a family.
 * onCreate reads the FamilyInfo argument and creates a LifeCycleResponseListener around this
 * dialog. onContentViewCreated fills the card from that info and from the user's cached
 * popularity. Submitting posts "family.contribute" with the typed amount. onSuccess and onError
 * match the cmd read from the request params and route to handleContributeResult, which restores
 * the button and, on success, subtracts the amount from the cached popularity. isActive reports
 * whether the host activity is still running.
 */
package com.obtalin.family.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.http.Response;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.dialog.BaseCustomDialog;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.NumberRangeWatcher;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import org.jetbrains.annotations.NotNull;

import ui.family.DismissClickListener;
import ui.family.FamilyTouchListener;

/**
 * <p>描述：用户的家族贡献</p>
 */
public class FamilyContributeDialog extends BaseCustomDialog implements View.OnClickListener, OnResponseListener, LifeCycleListener {

    public EditText contributeInput;
    public AvatarView avatarView;
    public ImageView familyPhoto;
    public View closeButton;
    public Button submitButton;
    public TextView contentText;
    public TextView familyGloryText;
    public TextView popularityText;

    /**
     * This stays null when the "family_info" argument is missing or cannot be read. Every later
     * use checks for null first.
     */
    public FamilyInfo familyInfo;

    /**
     * Contribute requests are posted with this wrapper rather than with the dialog itself. The
     * dialog is passed to it both as the response listener and as the LifeCycleListener.
     */
    public LifeCycleResponseListener responseListener;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_family_contribute_card, container, false);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // width, height and animated are fields of BaseCustomDialog, set here before the view is
        // built.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animated = false;
        try {
            // If getArguments() returns null, the resulting exception is caught and familyInfo
            // stays null.
            familyInfo = getArguments().getParcelable("family_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseListener = new LifeCycleResponseListener(this, this);
    }

    @Override
    public final void onContentViewCreated(@NotNull View rootView) {
        avatarView = rootView.findViewById(R.id.avatar);
        closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        contributeInput = rootView.findViewById(R.id.edit_input);
        familyPhoto = rootView.findViewById(R.id.family_photo);
        submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        contentText = rootView.findViewById(R.id.tv_content);
        familyGloryText = rootView.findViewById(R.id.tv_family_glory);
        popularityText = rootView.findViewById(R.id.tv_people_glory);
        rootView.setOnClickListener(new DismissClickListener(this));
        rootView.findViewById(R.id.fl_container).setOnTouchListener(new FamilyTouchListener(this));

        // With no family info, the logo, honour and popularity texts are left as the layout
        // defines them.
        if (familyInfo != null) {
            // 家族logo
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(Util.dpToPxContext(rootView.getContext(), 4)))
                    .placeholder(R.drawable.default_avatar)
                    .override(160)
                    .dontAnimate();
            Glide.with(this).load(familyInfo.pic).apply(options).into(familyPhoto);

            // 家族荣耀
            familyGloryText.setText(getString(R.string.family_honner_format, Util.formatCount(familyInfo.honor, "")));

            UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
            // Falls back to 0 when there is no cached user or no popularity record.
            final int popularity = myInfo != null && myInfo.popularity != null ? myInfo.popularity.popularity : 0;
            popularityText.setText(getString(R.string.family_popularity_format_, Util.formatCount(popularity, "")));
        }
        // Loads the avatar of the logged-in user, identified by the token's uid.
        avatarView.loadAvatar(Glide.with(this), AppData.instance.tokenInfo.uid);
        submitButton.setText(R.string.contribution);
        final EditText editInput = contributeInput;
        editInput.addTextChangedListener(new NumberRangeWatcher(editInput, 99999));
        // Without family info this sets null and clears the description text.
        final String introduce = familyInfo != null ? familyInfo.contributeContent : null;
        contentText.setText(introduce);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Hides the keyboard before dismissing so the input does not keep the soft keyboard
            // open.
            hideKeyboard(contributeInput);
            dismiss();
        } else if (id == R.id.submit) {
            hideKeyboard(contributeInput);
            // A contribution needs a positive family id; anything else shows the data_error tip
            // and sends nothing.
            if (familyInfo != null && familyInfo.id > 0) {
                final String text = contributeInput.getText().toString().trim();//1获取文本框中的文字
                //验证数据合法性 （ null != "" ）
                if (TextUtils.isEmpty(text)) {
                    TipHelper.showStringRes(R.string.family_contribution_input_not_null, Toast.LENGTH_SHORT);
                    return;
                }
                // Whitespace has been trimmed first, so " 250 " gives 250.
                int popularity = Integer.parseInt(text);//1将文本框的文字转成int，数值传给popularity，
                // The button stays disabled and shows the waiting text until
                // handleContributeResult restores it, which blocks repeat submissions while a
                // request is pending.
                submitButton.setEnabled(false);
                submitButton.setText(R.string.please_wait);
                FamilyDao.getInstance();
                // The cmd and popularity sent here are read back from the request params in
                // onSuccess and onError. That is how the handler learns the amount to deduct.
                BaseDao.post(responseListener, "cmd", "family.contribute", "familyId", String.valueOf(familyInfo.id),
                        "popularity", String.valueOf(popularity));
            } else {
                TipHelper.showStringRes(R.string.data_error, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * When isSuccess is true, data is the response body; when it is false, data is the ErrorInfo
     * from onError. The button is restored only while the fragment is not being removed. The
     * deduction is clamped at 0: for example, 120 held minus 150 contributed gives 0, not -30. The
     * cache is then pushed with updateMyInfo.
     */
    public final void handleContributeResult(final int popularity, Object data, boolean isSuccess) {
        if (!isRemoving()) {
            submitButton.setText(R.string.contribution);
            submitButton.setEnabled(true);
        }

        if (isSuccess) {
            Response res3 = Response.of(data);
            if (res3.isSuccess()) {
                // Success needs both a successful response status and a true "result" flag in the
                // data. A successful status with a false flag shows the failure tip.
                if (res3.getData().optBoolean("result")) {
                    dismiss();

                    // 减少贡献
                    final UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                    if (myInfo != null && myInfo.popularity != null) {
                        myInfo.popularity.popularity = Math.max(0, myInfo.popularity.popularity - popularity);
                        UserInfoManager.getInstance().updateMyInfo();
                    }

                    TipHelper.showStringRes(R.string.family_contribution_success, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showStringRes(R.string.family_contribution_faiture, Toast.LENGTH_SHORT);
                }
            } else {
                StatusCodeUtils.showResponseError(res3);
            }
        } else {
            // The cast relies on onError being the only caller that passes isSuccess as false.
            StatusCodeUtils.showErrorInfo((ErrorInfo) data);
        }
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        RcParamParser parser = new RcParamParser(errorInfo.params);
        final String cmd = parser.getCmd();
        // Responses whose params carry no cmd, or a cmd other than "family.contribute", are
        // ignored.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (cmd.equals("family.contribute")) {
            handleContributeResult(parser.getInt("popularity"), errorInfo, false);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        RcParamParser parser = new RcParamParser(responseInfo.params);
        final String cmd = parser.getCmd();
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (cmd.equals("family.contribute")) {
            handleContributeResult(parser.getInt("popularity"), responseInfo.body, true);
        }
    }

    @Override
    public final boolean isActive() {
        // Returns false once the dialog is detached from its activity or that activity is
        // finishing.
        if (getActivity() == null) {
            return false;
        }
        return !getActivity().isFinishing();
    }
}
