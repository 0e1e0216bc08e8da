/*
 * Detects the soft keyboard showing and hiding by watching the on-screen bottom edge of a root
 * view from a background thread. The constructor makes the root focusable, registers the watcher
 * as focus listener on every nested EditText and starts the watch thread, which then waits. When
 * an EditText gains focus and no cycle is running, the UI thread records the current bottom as
 * lastBottom, sets waiting and wakes the thread. The thread polls until the bottom moves and fires
 * onShow, then waits in 500 ms steps until the bottom is back at lastBottom and fires onHide. The
 * callback must be set with setListener before any focus, and stop ends the thread.
 */
package norraren.app.futurepia.messenger.keyboard;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardVisibilityWatcher implements View.OnFocusChangeListener
{
    private ViewGroup root;
    /**
     * A reused two-slot buffer for getLocationOnScreen, where index 1 is the y coordinate.
     */
    private int[] location;
    /**
     * The baseline bottom captured at focus. A bottom that differs from it means the keyboard
     * changed the layout.
     */
    private int lastBottom;
    /**
     * Written on the UI thread and cleared by the watch thread at the end of a cycle, hence
     * volatile. While true, further focus changes keep the old baseline.
     */
    private volatile boolean waiting;
    private View focusedView;
    private List<EditText> editTexts;

    private LayoutWatchThread watchThread;

    /**
     * Example: a root at screen y = 100 with height 1700 gives 1800. The value falls as the
     * visible area shrinks.
     */
    private int computeBottom()
    {
        root.getLocationOnScreen(location);
        return location[1] + root.getHeight();
    }

    /**
     * Walks the tree depth first and only once, from the constructor, so each EditText is
     * registered a single time.
     */
    private void collectEditTexts(ViewGroup root)
    {
        if (editTexts == null)
            editTexts = new ArrayList<>();

        int count = root.getChildCount();
        for (int i = 0; i <= count - 1; i++)
        {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
                collectEditTexts((ViewGroup) child);

            if (child instanceof EditText) {
                EditText editText = (EditText)child;
                editText.setOnFocusChangeListener(this);
                editText.setCursorVisible(true);
                editTexts.add(editText);
            }
        }
    }

    private void makeFocusable()
    {
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
    }

    public KeyboardVisibilityWatcher(ViewGroup root, final InputMethodManager imm)
    {
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 0:
                        if (focusedView != null) {
                            focusedView.clearFocus();
                            focusedView = null;
                        }
                        break;
                }
            }
        };

        // root must be set first, because makeFocusable and collectEditTexts both work on it.
        this.root = root;
        makeFocusable();
        collectEditTexts(this.root);

        this.location = new int[2];
        this.waiting = false;

        // Create watch-thread
        this.watchThread = new LayoutWatchThread();
        // The thread blocks in its first wait until a focus change signals it.
        this.watchThread.start();
    }

    public void setListener(KeyboardCallback cb)
    {
        // run calls the callback with no null check, so it must be set before any EditText gains
        // focus.
        this.watchThread.setCallback(cb);
    }

    public void stop()
    {
        // The polling loops check running on every pass, so the thread leaves at its next check;
        // notify wakes it if it is waiting.
        watchThread.cancel();
    }

    public interface KeyboardCallback
    {
        void onShow();
        void onHide();
    }

    private class LayoutWatchThread extends Thread
    {
        private AtomicBoolean running;
        private KeyboardCallback callback;

        public LayoutWatchThread()
        {
            this.running = new AtomicBoolean(true);
        }

        /**
         * notify must be called while holding this thread's monitor, which the synchronized block
         * provides.
         */
        public void signal()
        {
            synchronized(this) {
                this.notify();
            }
        }

        public void setCallback(KeyboardCallback cb)
        {
            this.callback = cb;
        }

        public void cancel()
        {
            synchronized(this) {
                this.running.set(false);
                this.notify();
            }
        }


        @Override public void run()
        {
            while (this.running.get())
            {
                int bottom;

                synchronized(this) {
                    // 아직까지는 focus가 아직 잡히지 않은 상태
                    try {
                        // Skipping wait when waiting is already true keeps a focus signal that
                        // arrived before the thread reached this point from being lost.
                        if (!waiting)
                            wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Wait for the visibility start
                do
                {
                    // This polls without sleeping until the layout moves away from the baseline.
                    bottom = computeBottom();
                } while (bottom == lastBottom && this.running.get());

                // Notify show is fulfilled.
                if (this.running.get())
                    callback.onShow();

                // Wait until the softkeyboard starts to hide
                while (bottom >= lastBottom && this.running.get())
                    bottom = computeBottom();

                // Wait until the softkeyboard finishes to hide
                while (bottom != lastBottom && this.running.get())
                {
                    synchronized(this) {
                        try {
                            // The timed wait limits polling while the thread waits for the
                            // keyboard to close, and cancel can still wake it early.
                            wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    bottom = computeBottom();
                }

                // Notify hide is fulfilled.
                if (this.running.get())
                    callback.onHide();

                // Clearing waiting lets the next focus gain record a fresh baseline and start a
                // new cycle.
                if (waiting && this.running.get())
                    waiting = false;
            }
        }
    }

    @Override public void onFocusChange(View view, boolean hasFocus)
    {
        // Focus loss is ignored, because hiding is detected from the layout returning to
        // lastBottom.
        if (hasFocus) {
            this.focusedView = view;
            if (!waiting) {
                lastBottom = computeBottom();
                waiting = true;
                this.watchThread.signal();
            }
        }
    }
}
