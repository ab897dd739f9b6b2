/*
 * Shows the conditions for creating a family and, when the user taps create, asks the server
 * whether creation is allowed. When the view is created it shows a loading state and requests the
 * conditions; the reply is routed by command name to handleSetUpConditions, which fills the text
 * or shows a failure view whose reload callback repeats the request. The create button opens a
 * waiting dialog and sends checkSetUp, whose handler dismisses the dialog and, on success, pushes
 * the edit screen onto the back stack.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.http.Response;
import com.obtalin.R;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;

import org.json.JSONObject;

/**
 * 可创建家族页面
 */

public class FamilyCreateFragment extends BaseFragment implements View.OnClickListener,
        OnResponseListener, LoadingLayout.OnReLoadCallBack {

    public ImageView background;
    public TextView introduction;
    public TextView titleView;

    public LifeCycleResponseListener responseListener;
    /**
     * Dialog shown while checkSetUp is pending; handleCheckSetUp dismisses and clears it.
     */
    public AlertLoadingDialog loadingDialog;
    public LoadingLayout loadingLayout;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_create, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_back).setOnClickListener(this);
        view.findViewById(R.id.btn_create).setOnClickListener(this);
        background = view.findViewById(R.id.img_bg);
        loadingLayout = view.findViewById(R.id.loading_layout);
        introduction = view.findViewById(R.id.tv_introduction);
        titleView = view.findViewById(R.id.action_title);
        // Lets a long conditions text scroll inside its TextView.
        introduction.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadingLayout.setOnReloadCallBack(this);
        titleView.setText(getString(R.string.family_create));

        // The listener is created before the first request, because that request is sent through
        // it.
        responseListener = new LifeCycleResponseListener(this, this);
        loadingLayout.showLoadingView();
        FamilyDao.getInstance().getSetUpConditions(responseListener);
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        // Errors are told apart by the command stored in the request parameters.
        RcParamParser parser = new RcParamParser(errorInfo.params);
        String cmd = parser.getCmd();
        if (cmd.equals("family.checkSetUp")) {
            handleCheckSetUp(errorInfo, false);
        } else if (cmd.equals("family.setUpConditions")) {
            handleSetUpConditions(errorInfo, false);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        try {
            RcParamParser parser = new RcParamParser(info.params);
            String cmd = parser.getCmd();
            if (cmd.equals("family.checkSetUp")) {
                handleCheckSetUp(info.body, true);
            } else if (cmd.equals("family.setUpConditions")) {
                handleSetUpConditions(info.body, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the waiting dialog first. On success it slides in FamilyEditFragment with -1 as its
     * family id inside fl_container2 and adds it to the back stack, so that FamilyCreateActivity's
     * back handler can pop it; failures only show an error message.
     */
    public final void handleCheckSetUp(Object object, boolean isSuccess) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                        R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.fl_container2, FamilyEditFragment.newInstance(-1))
                .addToBackStack(null)
                .commit();
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
        }
    }

    public final void handleSetUpConditions(Object object, boolean isSuccess) {
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                // The conditions are read from the response's top-level json, not from getData; an
                // empty text leaves the text and background as they are but still reveals the
                // content.
                JSONObject dataObj = response.json;
                String content = dataObj.optString("conditions");
                if (!TextUtils.isEmpty(content)) {
                    introduction.setText(content);
                    background.setVisibility(View.VISIBLE);
                }
                loadingLayout.showTargetView();
            } else {
                StatusCodeUtils.showResponseError(response);
                loadingLayout.showFailureView();
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
            loadingLayout.showFailureView();
        }
    }

    @Override
    public final void onReLoad() {
        // Repeats the conditions request; its handler then moves the loading layout to the content
        // or the failure view.
        FamilyDao.getInstance().getSetUpConditions(responseListener);
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.action_back) {
            getActivity().finish();
        } else if (viewId == R.id.btn_create) {
            // Without a network, the tap only shows a toast and sends nothing.
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                TipHelper.showStringRes(R.string.net_error, Toast.LENGTH_SHORT);
                return;
            }
            // Any earlier dialog is dismissed and dropped, so the null check below always creates
            // a fresh dialog for each tap.
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (null == loadingDialog) {
                loadingDialog = AlertLoadingDialog.newInstance("", false);
            }
            loadingDialog.show(getChildFragmentManager(), null);
            FamilyDao.getInstance().checkSetUp(responseListener);
        }
    }
}
