/*
 * Runnable posted by the retry listener after a failed own-profile fetch; it reruns setMyUid with
 * the current uid, which ends in a forced requestUserInfo.
 */
package com.obtalin.manager;

public final class UserInfoRetryTask implements Runnable {
    public final UserInfoManager.RetryUserInfoListener owner;

    public UserInfoRetryTask(UserInfoManager.RetryUserInfoListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UserInfoManager manager = this.owner.manager;
        manager.setMyUid(manager.myUid);
    }
}
