package tasks;

/** Runs after a task. */
public interface TaskContinuation {
    Object then(TaskHandle task);
}
