/*
 * Runs a bt task's a() on the current thread, then posts a TaskCompletionRunnable to task.v_2.
 */
package unnamed;

import com.fsn.cauly.Y.bt;

public class TaskRunnable implements Runnable {

    final bt task;

    public TaskRunnable(bt task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A value of -1 leaves the priority unchanged; any other x must be within Thread's 1–10
        // range or setPriority throws.
        if (task.x != -1) {
            Thread.currentThread().setPriority(task.x);
        }
        task.a();
        // The completion step is posted only after a() returns normally.
        task.v_2.post(new TaskCompletionRunnable(this));
    }
}
