/*
 * Sends the userInfo profile fields to url as a form post with cmd user.editInfo; userInfo and url
 * must be set before execute, and any error is only printed.
 */
package com.obtalin.task;

import com.http.HttpJsonClient;
import com.obtalin.model.UserInfo;
import com.obtalin.url.URLParam;
import com.task.Task;

import java.net.URLEncoder;

public class UploadUserInfoTask extends Task {
	public UserInfo userInfo;
	public String url;

	public UploadUserInfoTask(int taskId) {
		super(taskId);
	}

	@Override
	public final void execute() {
		final UserInfo data = userInfo;
		try {
			URLParam param = new URLParam();
			param.putString("cmd", "user.editInfo");
			// Nickname and sign are URL-encoded here before the query is built; sex is always
			// sent.
			if (data.nickname != null) {
				param.putString("nickname", URLEncoder.encode(data.nickname, "utf-8"));
			}
			param.putString("sex", String.valueOf(data.sex));
			if (data.birth != null) {
				param.putString("birth", data.birth);
			}
			// An empty or "0" area code leaves area out of the request.
			if (data.areaCode != null && data.areaCode.length() > 0 && !data.areaCode.equals("0")) {
				param.putString("area",  data.areaCode);
			}
			if (data.sign != null) {
				param.putString("sign", URLEncoder.encode(data.sign, "utf-8"));
			}
			String urlParamStr = param.buildEncodedQuery(true);

			HttpJsonClient httpJsonClient = new HttpJsonClient();
			httpJsonClient.postForm(url, urlParamStr);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static interface OnUploadUserListener {

	}
}
