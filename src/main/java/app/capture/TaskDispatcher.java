/*
 * Packs many small callbacks into one class: each instance holds an integer selector and two
 * captured values, and every interface method casts those values to the types it expects. The
 * methods that switch on field_type pick their branch by that selector, while applyToDatabase,
 * onTransformationInfo, dispatch, onSignal, then, onComplete and onOption ignore it and always
 * read the two values the same way. A caller must build an instance whose type number and value
 * pair match the method that will be invoked, because the casts are not checked beforehand.
 * CameraConfigBuilder.create, for example, builds a type 0 instance holding the builder and the
 * source and passes it to ConfigSource.visit as an OptionVisitor.
 */
package app.capture;

import callback.Completer;
import callback.FutureResolver;
import callback.ResultHolder;

import camera.CameraPayload;
import camera.CameraRuntime;
import camera.CameraSupport;
import camera.ConfigBuilder;
import camera.InitTask;
import camera.ManagedSurface;
import camera.MeteringAction;
import camera.RenderSettings;
import camera.SurfaceRequestInfo;
import camera.TransformationInfo;
import camera.TransformationListener;

import collection.KeyedMap;

import components.ComponentSpec;
import components.InstanceContainer;
import components.InstanceFactory;

import configkeys.ZoomValue;

import effects.EffectRenderer;

import eventbus.Event;
import eventbus.EventSink;

import eventstore.DatabaseFunction;
import eventstore.EventDatabase;
import eventstore.MetadataEntry;
import eventstore.MetricsRecorder;
import eventstore.StoreSettings;
import eventstore.StoredEvent;

import executors.ExecutorSupport;

import flow.Signal;
import flow.SignalSink;

import futures.FutureTransform;
import futures.FutureUtils;
import futures.ImmediateFuture;

import gl.CaptureCallable;
import gl.GlContext;
import gl.GlPipeline;

import glutil.GlChecks;
import glutil.InputFormat;

import guard.GuardedSection;

import impl.CaptureBinding;
import impl.CaptureStage;
import impl.ConfigSource;
import impl.OptionKey;
import impl.OptionVisitor;
import impl.Payload;
import impl.PendingSurface;
import impl.Receiver;
import impl.SurfaceClosedException;
import impl.TaskRunnable;

import latch.Gate;

import levels.EventPriority;

import listenable.FutureHandle;

import messaging.IntentHandler;
import messaging.PendingRequests;

import metrics.DropReason;

import observers.ObservedPayload;

import processing.ProcessingPipeline;

import scheduling.DelayedTask;
import scheduling.FallbackAction;
import scheduling.Uploader;

import session.CaptureSession;
import session.CaptureSessionBase;
import session.FlashController;
import session.FocusController;

import takepicture.CaptureController;

import tasks.TaskCompleteListener;
import tasks.TaskContinuation;
import tasks.TaskHandle;

import threads.OrderedExecutor;

import transport.EventRecordBuilder;
import transport.TransportTarget;
import transport.ValueExtractor;

import versions.LibraryVersion;

import zoom.ZoomController;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.os.Trace;

import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared callback object; the behaviour of each callback method is selected by {@link #field_type}.
 */
public final class TaskDispatcher
        implements FutureResolver, Receiver, EventSink, GuardedSection, DatabaseFunction, TransformationListener,
                   FutureTransform, TaskContinuation, TaskCompleteListener, InstanceFactory, OptionVisitor {

    /**
     * Selector read by the switches in apply, create, receive, execute and attachCompleter; the
     * typed constructors below fix it to 10 or 11.
     */
    public final int    field_type;   // discriminator for overloaded behaviour
    public final Object field_first;  // first captured/contextual value
    public final Object field_second; // second captured/contextual value

    /**
     * Stores the three values as given; nothing here checks that the value pair fits the type
     * number.
     */
    public TaskDispatcher(int type, Object first, Object second) {
		field_type   = type;
		field_first  = first;
		field_second = second;
    }

    /**
     * Fixes the selector to 10, the attachCompleter branch that queues GlPipeline initialization
     * on its GL thread.
     */
    public TaskDispatcher(GlPipeline renderer, RenderSettings settings) {
        field_type = 10;
        field_first = renderer;
        field_second = settings;
    }

    /**
     * Fixes the selector to 11, the attachCompleter branch that does the same for an
     * EffectRenderer.
     */
    public TaskDispatcher(EffectRenderer renderer, RenderSettings settings) {
        field_type = 11;
        field_first = renderer;
        field_second = settings;
    }

	@Override
	public FutureHandle apply(Object input) {
		// Only the default branch reads input; cases 12, 19 and 21 build their future purely from
		// the captured pair.
		switch (field_type) {
			case 12: {
				CaptureBinding outerBinding = (CaptureBinding) field_first;
				ArrayList outputs = (ArrayList) field_second;
				CaptureController controller = outerBinding.controller;
				// Quality and rotation are read from the first capture stage only, falling back to
				// 100 and 0 when unset, so outputs must hold at least one stage.
				int quality = (Integer) ((CaptureStage) outputs.get(0)).options.retrieveOption(CaptureStage.OPTION_QUALITY, 100);
				int rotation = (Integer) ((CaptureStage) outputs.get(0)).options.retrieveOption(CaptureStage.OPTION_ROTATION, 0);
				ProcessingPipeline pipeline = controller.owner.pipeline;
				FutureHandle result;
				// A missing pipeline does not throw; it yields an already-failed future built from
				// the exception, so the caller sees the error through the returned handle.
				if (pipeline != null) {
					GlPipeline renderer = pipeline.renderer;
					result = FutureUtils.wrap(CameraSupport.toFuture(new CaptureCallable(renderer, quality, rotation)));
				} else {
					Exception failure = new Exception("Failed to take picture: pipeline is not ready.");
					result = new ImmediateFuture(1, failure);
				}
				return result;
			}
			case 19: {
				CaptureSession session = (CaptureSession) field_first;
				PendingSurface surface = (ManagedSurface) field_second;
				// The session is stopped and its surface released before the restart future is
				// requested and returned.
				session.stop();
				surface.release();
				return session.restart();
			}
			case 21: {
				FlashController flash = (FlashController) field_first;
				ResultHolder holder = (ResultHolder) field_second;
				// Three seconds becomes 3000 ms, passed to DelayedTask together with the flash
				// controller's scheduler and the result holder.
				long delay = TimeUnit.SECONDS.toMillis(3L );
				ScheduledExecutorService executor = flash.scheduler;
				return CameraSupport.toFuture(new DelayedTask(holder, executor, delay, 4));
			}
			default: {
				CaptureSessionBase          sessionBase  = (CaptureSessionBase)  field_first;
				ArrayList outputSurfaces = (ArrayList) field_second;
				// Input is the list of resolved surfaces, index-aligned with outputSurfaces; a
				// null entry marks a surface that could not be obtained.
				java.util.List<?>               readyNullable = (java.util.List<?>)            input;

				CameraSupport.debug("SyncCaptureSessionBase",
				        "[" + sessionBase + "] getSurface done with results: " + readyNullable);

				ImmediateFuture openResult;
				// An empty list fails first; otherwise the first null decides the error, e.g.
				// results [s0, null, s2] give nullIdx 1, so outputSurfaces.get(1) is the surface
				// named in the SurfaceClosedException. Only a list with no nulls is passed on as a
				// completed future.
				if (readyNullable.isEmpty()) {
					openResult = new ImmediateFuture(1,
							       new IllegalArgumentException(
									       "Unable to open capture session without surfaces"));
				} else if (readyNullable.contains(null)) {
					int nullIdx = readyNullable.indexOf(null);
					PendingSurface culprit = (PendingSurface) outputSurfaces.get(nullIdx);
					openResult = new ImmediateFuture(1,
							       new SurfaceClosedException("Surface closed", culprit));
				} else {
					openResult = FutureUtils.completed(readyNullable);
				}
				return openResult;
			}
		}
	}

    /**
     * Loads up to loadBatchSize events for the filter, tops the batch up from the other
     * priorities, then attaches metadata rows to all loaded events with a single query.
     */
    @Override
    public Object applyToDatabase(Object database) {
		EventDatabase      store        = (EventDatabase)      field_first;
		TransportTarget filter       = (TransportTarget)     field_second;
		SQLiteDatabase db = (SQLiteDatabase) database;

		StoreSettings options = store.settings;
		// Events with the requested priority come first; the loop below only fills whatever room
		// is left.
		ArrayList<StoredEvent> events = store.loadEvents(db, filter, options.loadBatchSize);

		/* Top up the batch with events of the other priorities. */
		for (EventPriority priority : EventPriority.values()) {
			if (priority == filter.priority) {
				/* Skip events with the requested priority, they're already loaded */
				continue;
			}
			// Remaining room, e.g. batch size 100 with 70 loaded lets the next priority add at
			// most 30; priorities are visited in the enum's declaration order.
			int maxEvents = options.loadBatchSize - events.size();
			if (maxEvents <= 0) {
				/* Stop once the batch is full */
				break;
			}
			TransportTarget otherPriorities =
					filter.withPriority(priority);
			events.addAll(store.loadEvents(db, otherPriorities, maxEvents));
		}

		Map<Long, Set<MetadataEntry>> eventIdToMetadata = new HashMap<>();
		// Builds a literal id list from the numeric event ids, e.g. event_id IN (4,7,9), used as
		// the selection of the metadata query.
		StringBuilder eventIdsQueryString = new StringBuilder("event_id IN (");
		for (int i = 0; i < events.size(); i++) {
			eventIdsQueryString.append(events.get(i).id);
			if (i < events.size() - 1) {
				eventIdsQueryString.append(',');
			}
		}
		eventIdsQueryString.append(')');
		Cursor metadataCursor =
				db.query(
						"event_metadata",
						new String[] {"event_id", "name", "value"},
						eventIdsQueryString.toString(),
						null,
						null,
						null,
						null);
		// The cursor is closed in finally so it is released even if reading a row throws.
		try {
			while (metadataCursor.moveToNext()) {
				/* Columns are read by index, in the order requested above */
				long id = metadataCursor.getLong(0);
				Set<MetadataEntry> metadata =
						eventIdToMetadata.get(id);
				// One set per event id is created on first sight of that id and reused for its
				// later rows.
				if (metadata == null) {
					metadata = new HashSet<>();
					eventIdToMetadata.put(id, metadata);
				}
				metadata.add(
						new MetadataEntry(
								metadataCursor.getString(1),
								metadataCursor.getString(2)));
			}
		} finally {
			metadataCursor.close();
		}
		// Replaces in place only the events that have metadata, rebuilding each with the same id
		// and target; events without metadata stay as loaded and list order is kept.
		ListIterator<StoredEvent> it = events.listIterator();
		while (it.hasNext()) {
			StoredEvent requiredEvent = it.next();
			long id = requiredEvent.id;
			if (eventIdToMetadata.containsKey(id)) {
				EventRecordBuilder builder = requiredEvent.event.toBuilder();
				for (MetadataEntry metadata : eventIdToMetadata.get(id)) {
					builder.addMetadata(metadata.name, metadata.value);
				}
				it.set(
						new StoredEvent(
								id, requiredEvent.target, builder.build()));
			}
		}
		return events;
    }

    @Override
    public void onTransformationInfo(TransformationInfo info) {
        GlPipeline pipeline = (GlPipeline) field_first;
        SurfaceRequestInfo request = (SurfaceRequestInfo) field_second;
        InputFormat format;
        // YUV input is chosen only while the request's source is active and the info carries a
        // transform; any other combination falls back to DEFAULT.
        if (request.source.isActive() && info.hasTransform) {
            format = InputFormat.YUV;
        } else {
            format = InputFormat.DEFAULT;
        }
        GlContext context = pipeline.context;
        // Requires an initialized context and the GL thread before any of its state is touched.
        GlChecks.checkInitialized(context.initialized, true);
        GlChecks.checkThread(context.glThread);
        // Reconfigures only when the format actually changes, so repeated identical infos cause no
        // GL work.
        if (context.inputFormat != format) {
            context.inputFormat = format;
            context.reconfigure(context.target);
        }
    }

    @Override
    public Object create(InstanceContainer provider) {
		// Case 18 builds a LibraryVersion from the app id and an environment tag; any other type
		// runs the wrapped component factory inside a trace section.
		switch (field_type) {
			case 18: {
				String    appId    = (String)   field_first;
				ValueExtractor extractor = (ValueExtractor) field_second;
				Context   ctx      = (Context)  provider.get(Context.class);

				/* Compute environment / installer identifiers */
				String envTag;
				// Each branch falls back to an empty string when its source value is missing.
				switch (extractor.kind) {
					case 4: {
						/* TV / Watch / Auto / Embedded / General  */
						if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
							envTag = "tv";
						} else if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
							envTag = "watch";
						} else if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
							envTag = "auto";
						} else if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
							envTag = "embedded";
						} else {
							envTag = "";
						}
						break;
					}
					case 3:
						/* minSdkVersion */
						ApplicationInfo aiMin = ctx.getApplicationInfo();
						envTag = (aiMin != null) ? String.valueOf(aiMin.minSdkVersion) : "";
						break;
					case 2:
						/* targetSdkVersion */
						ApplicationInfo aiTgt = ctx.getApplicationInfo();
						envTag = (aiTgt != null) ? String.valueOf(aiTgt.targetSdkVersion) : "";
						break;
					default: {
						/* installer package name */
						String installer = ctx.getPackageManager()
						                       .getInstallerPackageName(ctx.getPackageName());
						envTag = (installer != null) ? FirebaseCommonRegistrar.safeValue(installer) : "";
						break;
					}
				}
				return new LibraryVersion(appId, envTag);
			}
			default: {
				/* wrap with trace section */
				String tag     = (String) field_first;
				ComponentSpec spec = (ComponentSpec) field_second;
				// endSection sits in finally so begin and end stay paired even when the factory
				// throws.
				try {
					Trace.beginSection(tag);
					return spec.factory.create(provider);
				} finally {
					Trace.endSection();
				}
			}
		}
    }

    @Override
    public void receive(Payload state) {
		// Both branches forward the captured producer, not the incoming state, to the captured
		// receiver; they differ only in the cast applied to field_first.
		switch (field_type) {
			case 2: {
				CameraPayload         producer = (CameraPayload)        field_first;
				Receiver   consumer = (Receiver)        field_second;
				consumer.receive(producer);
				break;
			}
			default: {
				ObservedPayload producer = (ObservedPayload) field_first;
				Receiver consumer = (Receiver) field_second;
				consumer.receive(producer);
				break;
			}
		}
    }

    @Override
    public Object execute() {
        // Type 6 deletes the given event rows; every other type records drop counts per key.
        switch (field_type) {
            case 6: {
                Uploader uploader = (Uploader) field_first;
                Iterable eventIds = (Iterable) field_second;
                EventDatabase store = uploader.store;
                // An empty id collection issues no statement at all.
                if (eventIds.iterator().hasNext()) {
                    String statement = "DELETE FROM events WHERE _id in " + EventDatabase.toInClause(eventIds);
                    store.getDatabase().compileStatement(statement).execute();
                }
                return null;
            }
            default: {
                Uploader uploader = (Uploader) field_first;
                // field_second maps each key to an Integer count; each entry is recorded as a
                // dropped event with that count widened to long.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) field_second).entrySet()) {
                    MetricsRecorder recorder = uploader.metrics;
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    ((EventDatabase) recorder).recordDroppedEvent(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
    }

    @Override
    public Object attachCompleter(Completer completer) {
		// Each case either stores the completer or hands it to work scheduled elsewhere, then
		// returns a label string describing that work.
		switch (field_type) {
			case 1: {
				CameraRuntime runtime = (CameraRuntime) field_first;
				Context     context    = (Context) field_second;
				Executor executor = runtime.executor;
				// The start time is read on the elapsed-realtime clock before scheduling, so
				// InitTask receives the moment the request was made rather than when it starts
				// running.
				long      startTime  = SystemClock.elapsedRealtime();
				executor.execute(new InitTask(runtime, context, executor, 1, completer, startTime));
				return "CameraX initInternal";
			}
			case 3: {
				SurfaceRequestInfo     sr = (SurfaceRequestInfo) field_first;
				((AtomicReference) field_second).set(completer);
				// Type 3 starts no work; it only publishes the completer through the
				// AtomicReference for a later holder to complete, and the label carries the
				// request's hash code.
				return "SurfaceRequest-surface-recreation(" + sr.hashCode() + ")";
			}
			case 10: {
				GlPipeline renderer = (GlPipeline) field_first;
				RenderSettings settings = (RenderSettings) field_second;
				// Initialization is queued on the renderer's GL thread with FallbackAction(2) as
				// the second argument; cases 10 and 11 differ only in the renderer type.
				renderer.runOnGlThread(
						new TaskRunnable(renderer, settings, completer),
						new FallbackAction(2));
				return "Init GlRenderer";
			}
			case 11: {
				EffectRenderer renderer = (EffectRenderer) field_first;
				RenderSettings settings = (RenderSettings) field_second;
				renderer.runOnGlThread(
						new TaskRunnable(renderer, settings, completer),
						new FallbackAction(2));
				return "Init GlRenderer";
			}
			case 20: {
				FlashController flash = (FlashController) field_first;
				AtomicReference cbHolder  = (AtomicReference) field_second;
				// Runs on the default executor rather than the flash scheduler, with a
				// TaskRunnable of kind 21.
				ExecutorSupport.defaultExecutor().execute(new TaskRunnable(flash, cbHolder, completer, 21));
				return "OnScreenFlashStart";
			}
			case 22: {
				FocusController focus = (FocusController) field_first;
				MeteringAction action = (MeteringAction) field_second;
				// Focus and metering work runs on the focus controller's own executor.
				focus.executor.execute(new TaskRunnable(focus, completer, action, 22));
				return "startFocusAndMetering";
			}
			// Zoom work goes through the controller's executor, cast to OrderedExecutor.
			default: {
				ZoomController zoomCtrl = (ZoomController) field_first;
				ZoomValue ratio  = (ZoomValue) field_second;
				((OrderedExecutor) zoomCtrl.executor).execute(new TaskRunnable(zoomCtrl, completer, ratio, 23));
				return "setZoomRatio";
			}
		}
    }

    /**
     * Sends each event to the first sink, then the second; if the first throws, the second is not
     * reached.
     */
    @Override
    public void dispatch(Event data) {
        ((EventSink) field_first).dispatch(data);
        ((EventSink) field_second).dispatch(data);
    }

    public void onSignal(Signal packet) {
        Gate gate = (Gate) field_first;
        SignalSink dest = (SignalSink) field_second;

        // The gate's pending flag is cleared before delivery, so it already reads false while dest
        // handles the packet.
        gate.pending = false;
        dest.deliver(packet);
    }

	@Override
	public Object then(TaskHandle item) {
		PendingRequests pending = (PendingRequests) field_first;
		String requestId = (String) field_second;
		// Removal happens under the pending object's monitor; the task handle itself passes
		// through unchanged.
		synchronized (pending) {
			((KeyedMap) pending.requests).remove(requestId);
			return item;
		}
	}

	/**
	 * Ignores the completed task and hands the captured intent to the captured handler.
	 */
	@Override
	public void onComplete(TaskHandle item) {
		((IntentHandler) field_first).handle((Intent) field_second);
	}

	/** Type 0: copies the visited option of the ConfigSource into the builder's options. */
	@Override
	public void onOption(OptionKey key) {
		((ConfigBuilder) field_first).getMutableConfig().insertOption(key, ((ConfigSource) field_second).retrieveOption(key, null));
	}
}
