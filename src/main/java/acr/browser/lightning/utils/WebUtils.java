/*
 * Empties the browser history.
 */
package acr.browser.lightning.utils;

import android.content.Context;

import acr.browser.lightning.database.HistoryDatabase;

public final class WebUtils {

    /** Deletes every visited page. */
    public static void clearHistory(Context context, HistoryDatabase historyHandler) {
        // A null where clause deletes every row, while the table itself stays.
        historyHandler.getWritableDatabase().delete(HistoryDatabase.TABLE_HISTORY, null, null);
    }
}
