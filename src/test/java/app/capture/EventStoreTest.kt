/*
 * Runs EventDatabase's batch query, deletion and dropped-count recording against its SQLite
 * database. Rows are seeded with raw SQL, so each test controls ids, targets and priorities. JUnit
 * makes a new instance, and so a new store, for each test.
 */
package app.capture

import android.database.DatabaseUtils
import eventstore.*
import levels.EventPriority
import levels.EventPriority.*
import metrics.DropReason
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import scheduling.Uploader
import transport.TransportTarget

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val store = EventDatabase(RuntimeEnvironment.getApplication(), null, StoreSettings(3))
    private val db = store.database

    private fun insert(target: String, priority: EventPriority, payload: String): Long {
        // Priority is stored as the enum ordinal. The id comes from last_insert_rowid on the same
        // connection.
        db.execSQL("INSERT INTO events (target, priority, payload) VALUES (?, ?, ?)", arrayOf(target, priority.ordinal, payload))
        return DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun batch() = TaskDispatcher(0, store, TransportTarget("t", HIGH)).applyToDatabase(db) as List<StoredEvent>

    @Test
    fun batchTakesTheTargetPriorityFirstThenTopsUpWithMetadata() {
        assertTrue(batch().isEmpty())
        insert("t", LOW, "low")
        insert("t", DEFAULT, "default")
        val high = insert("t", HIGH, "high")
        insert("other", HIGH, "other")
        insert("t", HIGH, "high2")
        for (row in listOf("k" to "v", "k" to "v", "k2" to "w")) {
            db.execSQL("INSERT INTO event_metadata VALUES (?, ?, ?)", arrayOf(high, row.first, row.second))
        }
        // Target t has LOW, DEFAULT, HIGH and HIGH2 rows, and "other" has one HIGH. The batch
        // gives t's two HIGH rows in insert order, then DEFAULT rather than LOW, three in all.
        assertEquals(listOf("high", "high2", "default"), batch().map { it.event.payload })
        // The repeated k→v metadata row collapses to one entry, and an event with no metadata gets
        // an empty map.
        assertEquals(mapOf("k" to "v", "k2" to "w"), batch()[0].event.metadata)
        assertEquals(mapOf<String, String>(), batch()[2].event.metadata)
    }

    @Test
    fun uploadedEventsAreDeletedById() {
        val first = insert("t", HIGH, "a")
        val kept = insert("t", HIGH, "b")
        val last = insert("t", HIGH, "c")
        TaskDispatcher(6, Uploader(store, store), listOf(first, last)).execute()
        // The first and last rows are deleted, leaving only the middle id, which group_concat
        // returns as one number.
        assertEquals(kept, DatabaseUtils.longForQuery(db, "SELECT group_concat(_id) FROM events", null))
    }

    @Test
    fun droppedCountsAddUpPerLogSource() {
        val record = TaskDispatcher(7, Uploader(store, store), hashMapOf("src" to 2, "other" to 5))
        record.execute()
        // Executing twice with src=2 leaves 4, so counts for a source and reason are added, not
        // replaced.
        record.execute()
        val reason = DropReason.INVALID_PAYLOD.ordinal.toString()
        val sql = "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ? AND reason = ?"
        assertEquals(4, DatabaseUtils.longForQuery(db, sql, arrayOf("src", reason)))
    }
}
