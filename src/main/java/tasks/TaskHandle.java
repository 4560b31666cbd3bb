package tasks;

/** A task. */
public class TaskHandle {
}
