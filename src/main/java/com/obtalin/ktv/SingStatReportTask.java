/*
 * Runnable that reports one singing session. If the presenter is not destroyed and still has a
 * data manager, it logs the room id, start, end and praise, then sends "room.singStatData". The
 * request carries room, melodyId, startTime, endTime, praise and isChorus as strings.
 */
package com.obtalin.ktv;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.StringJoins;
import com.utils.LogUtils;

/**
 * 唱歌统计数据上报任务
 */
public final class SingStatReportTask implements Runnable {
    public final KtvLivePresenter presenter;
    public final int melodyId;
    public final int chorusFlag;
    public final long roomId;
    public final long startTime;
    public final long endTime;
    public final int praise;

    public SingStatReportTask(KtvLivePresenter presenter, int melodyId, int chorusFlag, long roomId, long startTime, long endTime, int praise) {
        this.presenter = presenter;
        this.melodyId = melodyId;
        this.chorusFlag = chorusFlag;
        this.roomId = roomId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.praise = praise;
    }

    /**
     * 上报唱歌统计数据
     */
    @Override
    public void run() {
        // Once the presenter is destroyed, nothing is logged or sent.
        if (!presenter.destroyed && presenter.songDataMgr != null) {
            // The narrowing cast keeps only the low 32 bits. For example, 4294967297 becomes 1,
            // and that value is both logged and sent.
            int roomId = (int) this.roomId;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("RoomId : ").append(roomId).append("  ");
            stringBuilder.append(startTime);
            StringJoins.appendBetween(stringBuilder, "  ", endTime, "  ");
            stringBuilder.append(praise);
            LogUtils.logPrint("SongDataMgr2", stringBuilder.toString());
            presenter.songDataMgr.request(null, "room.singStatData",
                    "cmd", "room.singStatData", "room", String.valueOf(roomId),
                    "melodyId", String.valueOf(melodyId),
                    "startTime", String.valueOf(startTime),
                    "endTime", String.valueOf(endTime),
                    "praise", String.valueOf(praise),
                    "isChorus", String.valueOf(chorusFlag));
        }
    }
}
