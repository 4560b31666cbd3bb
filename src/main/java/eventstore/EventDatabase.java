package eventstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import metrics.DropReason;

import transport.EventRecord;
import transport.TransportTarget;

import java.util.ArrayList;
import java.util.HashMap;

/** SQLite store of the events waiting for upload, and of the counts of dropped events. */
public final class EventDatabase extends SQLiteOpenHelper implements MetricsRecorder {
    public final StoreSettings settings;

    /** A null name gives an in-memory database. */
    public EventDatabase(Context context, String name, StoreSettings settings) {
        super(context, name, null, 1);
        this.settings = settings;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, target TEXT, priority INTEGER, payload TEXT)");
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER,"
                + " PRIMARY KEY (log_source, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** The events of that target name and priority, oldest first, at most {@code limit}. */
    public ArrayList<StoredEvent> loadEvents(SQLiteDatabase db, TransportTarget target, int limit) {
        ArrayList<StoredEvent> events = new ArrayList<>();
        try (Cursor cursor = db.query("events", new String[] {"_id", "payload"}, "target = ? AND priority = ?",
                new String[] {target.name, String.valueOf(target.priority.ordinal())}, null, null, "_id",
                String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                events.add(new StoredEvent(cursor.getLong(0), target, new EventRecord(cursor.getString(1), new HashMap<>())));
            }
        }
        return events;
    }

    /** Gives {@code (4,7,9)} for those ids. */
    public static String toInClause(Iterable ids) {
        StringBuilder clause = new StringBuilder("(");
        for (Object id : ids) {
            clause.append(clause.length() > 1 ? "," : "").append(id);
        }
        return clause.append(')').toString();
    }

    /** Adds {@code count} to the stored count for that source and reason. */
    public void recordDroppedEvent(long count, DropReason reason, String logSource) {
        getDatabase().execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason)"
                + " DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
                new Object[] {logSource, reason.ordinal(), count});
    }
}
