/*
 * Tracks a static cooling flag that startCooldown sets and a Handler clears after the delay. A
 * later call cancels the pending reset, so the newest delay wins.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.os.Handler;

public class AdCooldown {
    private static boolean cooling = false;
    private static Handler handler = new Handler();

    static Runnable resetTask = new Runnable() {
        @Override public void run() {
            cooling = false;
        }
    };

    public static void startCooldown(long delayMillis) {
        cooling = true;
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, delayMillis);
    }

    public static boolean isCoolingDown() {
        return cooling;
    }

}
