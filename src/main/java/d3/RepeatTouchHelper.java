/*
 * Holds RepeatListener, a touch listener that turns a held view into repeated clicks, timed by a
 * Handler on the main looper.
 */
package d3;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchHelper {

    /**
     * Clicks when pressed, then again after initialMs and every repeatMs while held.
     */
    public static class RepeatListener implements View.OnTouchListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int initialMs;
        private final int repeatMs;
        private final View.OnClickListener clickListener;
        private View downView;

        private final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                // Schedules the next run before clicking, so clicks keep a repeatMs rhythm. For
                // example, 400 and 100 give clicks at 0, 400, 500 and 600 ms.
                handler.postDelayed(this, repeatMs);
                clickListener.onClick(downView);
            }
        };

        public RepeatListener(int initialMs, int repeatMs, View.OnClickListener clickListener) {
            this.initialMs = initialMs;
            this.repeatMs = repeatMs;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears any pending repeat first, so a second down never leaves two loops
                    // running.
                    handler.removeCallbacks(repeat);
                    handler.postDelayed(repeat, initialMs);
                    downView = view;
                    view.setPressed(true);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removing the callback ends the loop; without it, clicks would continue after
                    // release.
                    handler.removeCallbacks(repeat);
                    view.setPressed(false);
                    downView = null;
                    return true;
            }
            // Other actions, such as moves, are left unhandled.
            return false;
        }
    }
}
