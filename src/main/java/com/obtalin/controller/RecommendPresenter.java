/*
 * Handles SongDataMgr results for the song-judging command and reports them to the dialog. Each
 * result key is parsed into parameters, and only cmd "judge.judgeSong" is acted on. Code 0 reports
 * success. Code 211001 on either path switches the dialog's show type to 1, and any other code
 * reports failure with that code. dialog and dataMgr are assigned from outside, and destroy
 * unregisters on the main thread.
 */
package com.obtalin.controller;

import android.text.TextUtils;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.dialog.RecommendDialog;
import com.obtalin.manager.SongDataMgr;

import java.util.HashMap;

import org.json.JSONObject;

public class RecommendPresenter implements RecommendContact.Presenter, SongDataMgr.DataListener{
	public RecommendDialog dialog;
	public SongDataMgr dataMgr;

	/**
	 * The unregister is posted to the main thread, and nothing happens when dataMgr was never set.
	 */
	@Override
	public final void destroy() {
		if (dataMgr != null) {
			AppApplication.runOnMainThread(() -> dataMgr.unregisterListener(this));
		}
	}

	/**
	 * dialog must be non-null whenever a judge error arrives. A key that does not parse, or has no
	 * cmd, is ignored.
	 */
	@Override
	public final void onError(String key, ResponseError error) {
		RecommendDialog dailog = this.dialog;
		HashMap params = SongDataMgr.parseKeyValues(key);
		if (params == null) {
			return;
		}

		String cmd = (String) params.get("cmd");
		if (cmd == null || cmd.length() == 0) {
			return;
		} else if (cmd.equals("judge.judgeSong")) {
			if (error.code == 211001) {
				dailog.updateShowType(1);
			} else {
				dailog.onRecommendResult(2, error.code, error.message);
			}
		}
	}

	@Override
	public final void onSuccess(Object response, String key) {
		RecommendDialog dailog = this.dialog;
		HashMap params = SongDataMgr.parseKeyValues(key);
		if (params == null) {
			return;
		}
		String cmd = (String) params.get("cmd");
		if (TextUtils.isEmpty(cmd)) {
			return;
		} else if (cmd.equals("judge.judgeSong")) {
			Response resp = new Response((JSONObject)response);
			int code = resp.code;
			if (code == 0) {
				dailog.onRecommendResult(1, 0, null);
			} else {
				if (code == 211001) {
					dailog.updateShowType(1);
				} else {
					dailog.onRecommendResult(2, code, null);
				}
			}
		}
	}
}
