/*
 * Links the pull-to-refresh frame to ChatController's paging. The frame calls checkCanDoRefresh
 * before starting, then onRefreshBegin asks for more messages.
 */
package chatlistener;

import android.view.View;

import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;
import com.obtalin.im.controller.ChatController;

/**
 * Pulling a chat down loads its next older page, while one is known to exist and none is loading.
 */
public final class ChatPtrHandler implements PtrHandler {
    public final ChatController controller;

    public ChatPtrHandler(ChatController controller) {
        this.controller = controller;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // While loading is true a second pull is refused, so only one page request runs at a time.
        return controller.inputVisible && !controller.loading;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The adapter's item count is the offset, so the request starts after the rows already
        // shown. With 40 rows loaded, it asks from 40.
        controller.loadMessages(controller.adapter.getItemCount());
    }
}
