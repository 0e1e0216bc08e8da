/*
 * Makes the app exit only on a second back press. A press more than 2000 ms after the last
 * recorded one records its time and shows a short hint toast. A press within that window ends the
 * task, the activity and the process.
 */
package norraren.app.futurepia.messenger.handler;

import android.app.Activity;
import android.widget.Toast;

import norraren.app.futurepia.messenger.R;

public class BackPressExitHandler {
    /**
     * Starts at 0, so the first press always counts as a first press because the current time is
     * far past 2000.
     */
    private long lastBackPressMillis = 0;
    private Toast toast;
    private Activity activity;

    public BackPressExitHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Together with isWithinExitWindow this splits time at the same boundary, so exactly one
     * applies. For example, with the last press at 10000, a press at 12000 exits and a press at
     * 12001 counts as a new first press.
     */
    private Boolean isFirstBackPress() {
        return System.currentTimeMillis() > lastBackPressMillis + 2000;
    }

    private Boolean isWithinExitWindow() {
        return System.currentTimeMillis() <= lastBackPressMillis + 2000;
    }

    /**
     * Runs in this order: send the task to the back, finish the activity, kill the process, then
     * call System.exit.
     */
    private void exitApp() {
        activity.moveTaskToBack(true);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // a second press within two seconds exits the app
    public void onBackPressed() {
        if (isFirstBackPress()) {
            // Only a first press updates the time, so the window always runs from the press that
            // showed the toast.
            lastBackPressMillis = System.currentTimeMillis();
            toast = Toast.makeText(activity, R.string.handler_msg_back_button_press_for_app_exit, Toast.LENGTH_SHORT);
            toast.show();

            return;
        }

        if (isWithinExitWindow()) {
            exitApp();
            toast.cancel();
        }
    }
}
