package eventstore;

/** Settings of the event store. */
public final class StoreSettings {
    public final int loadBatchSize;

    public StoreSettings(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
