package tasks;

/** Told when a task completes. */
public interface TaskCompleteListener {
    void onComplete(TaskHandle task);
}
