package callback;

/** The value that a DelayedTask hands on. */
public final class ResultHolder {
    public volatile Object result;
}
