/*
 * Routes taps on the items of the room share dialog's grid to room actions, choosing the action by
 * the tapped item's itemId rather than by its position. Each tap reads the item from the adapter's
 * list, then either opens a dialog or activity, posts an EventBus event, opens a web page or shows
 * a report confirmation. The report alert is stored on the share dialog so that the report
 * listeners can reach it. Long presses are not handled.
 */
package com.obtalin.ktv.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.activity.KtvVoteRecordListActivity;
import com.obtalin.dialog.KtvSoundsDialog;
import com.obtalin.dialog.KtvVoteSettingDialog;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvRoomEditActivity;
import com.obtalin.ktv.beans.ShareItemInfo;
import com.obtalin.ktv.utils.KtvAdminHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

import listeners.RoomReportCancelListener;
import listeners.RoomReportConfirmListener;

import java.util.ArrayList;

/**
 * Holds the share dialog for its room info, its string lookup and its alertDialog slot, and holds
 * the adapter whose items list maps positions to items.
 */
public final class ShareItemClickListener implements OnItemClickListener {
    public final KtvShareCompatDialog dialog;
    public final KtvShareCompatDialog.ItemAdapter adapter;

    public ShareItemClickListener(KtvShareCompatDialog dialog, KtvShareCompatDialog.ItemAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The bounds check below guards against a null or empty list and against a position past
        // its end, which can occur if the list changed after the click. In any of these cases the
        // tap is ignored.
        ArrayList<ShareItemInfo> data = adapter.items;
        ShareItemInfo itemInfo = null;
        if (data != null && !data.isEmpty() && position < data.size()) {
            itemInfo = data.get(position);
        }
        if (itemInfo == null) {
            return;
        }
        // Cases are matched by itemId, not by position, so reordering the list does not change
        // what an item does. An itemId with no case does nothing.
        switch (itemInfo.itemId) {
            case 0: {
                int uid = UserInfoManager.getInstance().myUid;
                KtvDataManager manager = KtvDataManager.instance;
                // Only the room's presenter or its current user may open the sound settings.
                // Everyone else gets a short toast instead.
                if (uid == manager.presenterUid || uid == manager.currentUid) {
                    FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
                    // This local variable shadows the dialog field for the rest of this case.
                    KtvSoundsDialog dialog = new KtvSoundsDialog();
                    dialog.show(activity.getSupportFragmentManager(), "KtvSoundsDialog");
                } else {
                    TipHelper.showStringRes(R.string.ktv_sounds_tip_presenter_only, Toast.LENGTH_SHORT);
                }
                break;
            }
            case 1: {
                if (dialog.roomInfo != null) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, KtvRoomEditActivity.class);
                    // Opens the room editor with type 0 and the whole room info passed under
                    // "Info". With no room info the tap is ignored.
                    intent.putExtra("type", 0);
                    intent.putExtra("Info", dialog.roomInfo);
                    ActivityManager.startCurrentActivity(intent);
                }
                break;
            }
            case 2: {
                EventBus.getDefault().post(new ShowEvent(2102, null));
                break;
            }
            case 4: {
                String urlStr;
                // The room id is appended as a query parameter when it is known. Otherwise the
                // page opens without a room filter.
                if (dialog.roomInfo != null) {
                    urlStr = "https://www.singroom.example/app/RecentlyGift/?room=" + dialog.roomInfo.roomId;
                } else {
                    urlStr = "https://www.singroom.example/app/RecentlyGift/";
                }
                IntentHelper.openWebView(dialog.getString(R.string.my_gift_record), urlStr);
                break;
            }
            case 5: {
                // Keeping the alert on the share dialog lets the confirm and cancel listeners,
                // which receive the dialog, reach and dismiss it later.
                dialog.alertDialog = Alert.showAlertWithCancel(
                        R.string.title_tip,
                        R.string.report_text_with_ktv_room,
                        R.string.conform,
                        new RoomReportConfirmListener(dialog),
                        new RoomReportCancelListener(dialog)
                );
                break;
            }
            case 3: {
                if (dialog.roomInfo != null) {
                    // Users with admin rights on the room open the vote settings dialog for this
                    // room id. Other users instead open the list of vote records for the same
                    // room.
                    boolean isOwner = KtvAdminHelper.hasAdminRight(UserInfoManager.getInstance().myUid, dialog.roomInfo);
                    if (isOwner) {
                        FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
                        int roomId = dialog.roomInfo.roomId;
                        android.os.Bundle bundle = new android.os.Bundle();
                        bundle.putInt("ROOM_ID", roomId);
                        KtvVoteSettingDialog settingDialog = new KtvVoteSettingDialog();
                        settingDialog.setArguments(bundle);
                        settingDialog.show(activity.getSupportFragmentManager(), "KtvVoteSettingDialog");
                    } else {
                        Context context = ActivityManager.getInstance().getTopActivity();
                        // Starting the record list needs a context. If there is no top activity,
                        // the tap does nothing.
                        if (context != null) {
                            Intent intent = new Intent(context, KtvVoteRecordListActivity.class);
                            intent.putExtra("ROOM_ID", dialog.roomInfo.roomId);
                            context.startActivity(intent);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false tells the caller the long press was not consumed.
        return false;
    }
}
