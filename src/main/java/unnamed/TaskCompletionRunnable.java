/*
 * Posted back by TaskRunnable after the work finishes, it calls the task's c() unless w_2 is set
 * when it runs.
 */
package unnamed;

class TaskCompletionRunnable implements Runnable {

    final TaskRunnable runner;

    TaskCompletionRunnable(TaskRunnable runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        if (!runner.task.w_2) {
            runner.task.c();
        }
    }
}
