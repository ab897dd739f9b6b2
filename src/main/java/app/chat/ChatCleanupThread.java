/*
 * Deletes old rows from the chat table on its own thread. It takes a cutoff 60 days before the
 * given time and finds the newest row with uid<0 that is older than that cutoff. It then deletes
 * every uid<0 row whose _id is below that row's _id.
 */
package app.chat;

import com.database.DbHelper;
import com.database.table.IMChatInfoTable;

import java.util.Map;

public final class ChatCleanupThread extends Thread
{
    public final long nowMillis;

    public ChatCleanupThread(long nowMillis) {
        this.nowMillis = nowMillis;
    }

    @Override
    public final void run() {
        try {
            // keep the last 60 days
            long cleanTime = this.nowMillis - 60 * 24 * 3600_000L;
            // Skips cleanup when nowMillis is 5,184,000,000 or less, because the cutoff would not
            // be positive.
            if (cleanTime > 0) {
                String sql = "select _id from " + IMChatInfoTable.TABLE_NAME + " where uid<0 and time_millis>0 and time_millis<" + cleanTime + " order by time_millis desc limit 1";
                Map<String, String> counts = DbHelper.instance.queryMap(sql);
                if (counts != null) {
                    String id = counts.get("_id");
                    long index = 0;
                    try {
                        // A missing _id makes parseInt throw, which leaves index at 0. Because the
                        // delete uses a strict "<", the row that was found survives.
                        index = Integer.parseInt(id);
                    } catch (Exception e) {
                        // not a number: nothing is deleted
                    }
                    if (index > 0) {
                        sql = "delete from " + IMChatInfoTable.TABLE_NAME + " where uid<0 and _id<" + index;
                        DbHelper.instance.rcDatabase.getWritableDatabase().execSQL(sql);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the thread always ends normally.
            e.printStackTrace();
        }
    }
}
