/*
 * Serves several unrelated jobs, each through the same four untyped fields: indexing emoji
 * metadata from a flatbuffer table into a trie, per-dimension animation math over AnimVector
 * values, lookup-or-create of scoped view models, touch-event interop dispatch, reading and
 * writing SystemIdInfo rows in a work database, and posting or cancelling delayed tasks on a
 * Handler keyed by a WorkToken. The animation methods create their result vector on first call and
 * keep it in a field, so later calls overwrite and return that same object. Touch dispatch moves
 * state between Dispatching and NotDispatching, and stopDispatching always leaves it
 * NotDispatching.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.quatetix.gplayapi.data.models.PlayResponse;
import com.quatetix.gplayapi.network.IHttpClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each constructor stores different types in config, cache, lock and state, and every method casts
 * them. A method works only on an instance built by the constructor that sets up the types it
 * expects. (Its gplayapi client part is GooglePlayHttpClient now.)
 */
public final class PlayHttpClient implements VectorSpec {
    /**
     * Depending on the caller, config is cast to a FloatSpecs, the emoji metadata table, a
     * ModelStore, LayoutCoords, WorkDatabase_Impl or Chan; the other three fields are cast the
     * same way per method.
     */
    public Object config;
    public Object cache;
    public Object lock;
    public Object state;

    public PlayHttpClient(Object config) {
        this.config = config;
    }

    public PlayHttpClient(String value) {
        // The string argument is not read; this constructor only gives config, state, lock and
        // cache fresh empty lists.
        this.config = new ArrayList();
        new HashSet();
        this.state = new ArrayList();
        this.lock = new ArrayList();
        this.cache = new ArrayList();
    }

    // Reads the flatbuffer metadata list and indexes every emoji by its codepoints.
    public PlayHttpClient(Typeface typeface, EmojiMetadataTable metadataList) {
        this.cache = typeface;
        this.config = metadataList;
        this.lock = new EmojiTrieNode(1024);
        // Field 6 is the metadata list; fieldOffset gives 0 when the field is absent, so the list
        // counts as empty. Otherwise the int at the field holds a relative offset to the vector,
        // and the vector's first int is its element count.
        int listOffset = metadataList.fieldOffset(6);
        int listLength;
        if (listOffset != 0) {
            int position = listOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(position) + position;
            listLength = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            listLength = 0;
        }
        // Two chars per entry let any codepoint fit in UTF-16: entry 3 writes at index 6, and a
        // surrogate pair fills indices 6 and 7, while a BMP codepoint fills only index 6.
        this.state = new char[listLength * 2];
        // The count is read again from the same field 6 in the same way, so it equals listLength
        // and the loop stays within the char array.
        int countOffset = metadataList.fieldOffset(6);
        int count;
        if (countOffset != 0) {
            int position = countOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(position) + position;
            count = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int index = 0; index < count; index++) {
            EmojiEntry entry = new EmojiEntry(this, index);
            EmojiItemTable item = entry.item();
            int idOffset = item.fieldOffset(4);
            // Field 4 of each item is its id codepoint, taken as 0 when the field is absent.
            int codepoint = idOffset != 0 ? ((ByteBuffer) item.buffer).getInt(idOffset + item.position) : 0;
            Character.toChars(codepoint, (char[]) this.state, index * 2);
            EmojiItemTable lengthItem = entry.item();
            int codepointsOffset = lengthItem.fieldOffset(16);
            int codepointsLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + lengthItem.position;
                int vectorStart = ((ByteBuffer) lengthItem.buffer).getInt(position) + position;
                codepointsLength = ((ByteBuffer) lengthItem.buffer).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // Field 16 is the entry's codepoint vector; an entry with no codepoints cannot be
            // placed in the trie, so construction stops with an invalid-argument error.
            if (codepointsLength <= 0) {
                Check.throwInvalidArgument("invalid metadata codepoint length");
                throw null;
            }
            EmojiTrieNode root = (EmojiTrieNode) this.lock;
            EmojiItemTable endItem = entry.item();
            int endOffset = endItem.fieldOffset(16);
            int endLength;
            if (endOffset != 0) {
                int position = endOffset + endItem.position;
                int vectorStart = ((ByteBuffer) endItem.buffer).getInt(position) + position;
                endLength = ((ByteBuffer) endItem.buffer).getInt(vectorStart);
            } else {
                endLength = 0;
            }
            // The last index is the vector length minus one, so an entry of three codepoints is
            // put with the range 0 to 2.
            root.put(entry, 0, endLength - 1);
        }
    }

    public PlayHttpClient(FloatDecay decay) {
        // Wraps the decay in a FloatSpecs so config has the type that computeVelocity and
        // decayTarget cast it to.
        this(new FloatSpecs(decay, (byte) 20));
    }

    public PlayHttpClient(ModelStore store, ModelFactory factory, Extras defaultExtras) {
        // getClass on a null argument throws NullPointerException, so each of the three arguments
        // must be non-null.
        store.getClass();
        factory.getClass();
        defaultExtras.getClass();
        this.config = store;
        this.state = factory;
        this.lock = defaultExtras;
        // This ExtrasKey serves as the monitor that getOrCreate synchronizes on.
        this.cache = new ExtrasKey((byte) 9);
    }

    public PlayHttpClient() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void cancelCallback(WorkToken token) {
        token.getClass();
        Runnable runnable;
        // Only the map removal is under the lock; removing the Handler callback happens after it,
        // and if no task was stored for the token nothing is removed.
        synchronized (this.lock) {
            runnable = (Runnable) ((LinkedHashMap) this.cache).remove(token);
        }
        if (runnable != null) {
            ((Handler) ((Chan) this.config).handler).removeCallbacks(runnable);
        }
    }

    public AnimVector computeVelocity(long playTimeNanos, AnimVector initialValue, AnimVector initialVelocity) {
        // The velocity vector lives in lock and is built from initialValue on the first call; its
        // size sets how many dimensions are computed.
        AnimVector vector = (AnimVector) this.lock;
        if (vector == null) {
            vector = initialValue.newInstance();
            this.lock = vector;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            AnimVector velocityVector = (AnimVector) this.lock;
            if (velocityVector == null) {
                ObjectsKt.throwUninitialized("velocityVector");
                throw null;
            }
            FloatSpecs specs = (FloatSpecs) this.config;
            initialValue.getClass();
            float velocity = initialVelocity.get(i);
            // Play time is converted to milliseconds so it matches the fling duration: 150,000,000
            // ns gives 150 ms, and with a 300 ms duration the spline is read at 0.5.
            long playTimeMillis = playTimeNanos / 1000000L;
            FlingResult fling = ((FlingMath) specs.decay).flingInfo(velocity);
            long duration = fling.duration;
            // A duration of zero or less reads the spline at its end point 1.0 instead of dividing
            // by the duration.
            float velocityCoefficient = SplineTable.at(duration > 0L ? (float) playTimeMillis / duration : 1.0F).velocityCoefficient;
            // Distance over a millisecond duration, times 1000, gives units per second, with the
            // sign of the fling's initial velocity: distance 60, duration 300 and coefficient 0.5
            // give 100.
            velocityVector.set(i, Math.signum(fling.initialVelocity) * velocityCoefficient * fling.distance / duration * 1000.0F);
        }
        AnimVector result = (AnimVector) this.lock;
        if (result != null) {
            return result;
        }
        ObjectsKt.throwUninitialized("velocityVector");
        throw null;
    }

    public AnimVector decayTarget(AnimVector initialValue, AnimVector initialVelocity) {
        // The target vector is kept in cache, the same field calculateEndVelocity fills, so on one
        // instance both methods write the same vector.
        AnimVector vector = (AnimVector) this.cache;
        if (vector == null) {
            vector = initialValue.newInstance();
            this.cache = vector;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            AnimVector targetVector = (AnimVector) this.cache;
            if (targetVector == null) {
                ObjectsKt.throwUninitialized("targetVector");
                throw null;
            }
            FloatSpecs specs = (FloatSpecs) this.config;
            float value = initialValue.get(i);
            float velocity = initialVelocity.get(i);
            FlingMath fling = (FlingMath) specs.decay;
            double deceleration = fling.splineDeceleration(velocity);
            double rate = FlingConstants.decelerationRate;
            float scale = fling.friction * fling.coefficient;
            // The decay distance is exp(rate / (rate - 1) * deceleration) scaled by friction times
            // coefficient, and it depends only on the velocity, not on the starting value.
            float distance = (float) (Math.exp(rate / (rate - 1.0) * deceleration) * scale);
            // Distance is added in the direction of the velocity: value 100, velocity -500 and
            // distance 40 give a target of 60.
            targetVector.set(i, Math.signum(velocity) * distance + value);
        }
        AnimVector result = (AnimVector) this.cache;
        if (result != null) {
            return result;
        }
        ObjectsKt.throwUninitialized("targetVector");
        throw null;
    }

    public void dispatchEvent(TouchEvent event, boolean consume) {
        InternalTouchEvent internalEvent;
        InteropFilter filter = (InteropFilter) this.cache;
        List changes = event.changes;
        int size = changes.size();
        // Any change already consumed by another handler cancels interop dispatch for the whole
        // event before anything is sent.
        for (int i = 0; i < size; i++) {
            if (((PointerChange) changes.get(i)).isConsumed()) {
                stopDispatching(event);
                return;
            }
        }
        LayoutCoords coordinates = (LayoutCoords) this.config;
        if (coordinates == null) {
            Check.throwInvalidState("layoutCoordinates not set");
            return;
        }
        // The event is sent with the root offset of this node's origin, so its positions are
        // shifted from local to root coordinates.
        DpUnits.dispatchAsMotionEvent(event, coordinates.localToRoot(0L), new ClientCallback(this, filter, (byte) 12), false);
        // Pointer changes are consumed and movement suppression is set only while dispatch is
        // still marked Dispatching after the send.
        if (((DispatchState) this.state) == DispatchState.Dispatching) {
            if (consume) {
                int changeCount = changes.size();
                for (int i = 0; i < changeCount; i++) {
                    ((PointerChange) changes.get(i)).consume();
                }
            }
            if ((internalEvent = event.internalEvent) != null) {
                // Movement is suppressed unless the filter has been told to disallow interception.
                internalEvent.suppressMovement = !filter.disallowIntercept;
            }
        }
    }

    public SystemIdEntry getSystemIdInfo(GenerationalWorkId id) {
        id.getClass();
        String workSpecId = id.workSpecId;
        int generation = id.generation;
        // The query takes two parameters, bound by 1-based index to the work spec id and the
        // generation.
        SqlQuery query = SqlQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?");
        query.bindString(1, workSpecId);
        query.bindLong(2, generation);
        WorkDatabase database = (WorkDatabase_Impl) this.config;
        database.b();
        Cursor cursor = database.m(query);
        SystemIdEntry entry;
        try {
            int workSpecIdColumn = Cursors.columnIndexOrThrow(cursor, "work_spec_id");
            int generationColumn = Cursors.columnIndexOrThrow(cursor, "generation");
            int systemIdColumn = Cursors.columnIndexOrThrow(cursor, "system_id");
            // Only the first row is read; with no matching row the result is null.
            if (cursor.moveToFirst()) {
                String storedWorkSpecId = cursor.getString(workSpecIdColumn);
                int storedGeneration = cursor.getInt(generationColumn);
                int systemId = cursor.getInt(systemIdColumn);
                entry = new SystemIdEntry(storedWorkSpecId, storedGeneration, systemId);
            } else {
                entry = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return entry;
    }

    @Override
    public AnimVector calculateEndVelocity(AnimVector initialValue, AnimVector targetValue, AnimVector initialVelocity) {
        // The end-velocity vector is created from initialVelocity rather than initialValue, and
        // each dimension delegates to the spec at the same index.
        AnimVector vector = (AnimVector) this.cache;
        if (vector == null) {
            vector = initialVelocity.newInstance();
            this.cache = vector;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            AnimVector endVelocityVector = (AnimVector) this.cache;
            if (endVelocityVector == null) {
                ObjectsKt.throwUninitialized("endVelocityVector");
                throw null;
            }
            endVelocityVector.set(i, ((FloatSpecs) this.config).get(i).getEndVelocity(initialValue.get(i), targetValue.get(i), initialVelocity.get(i)));
        }
        AnimVector result = (AnimVector) this.cache;
        if (result != null) {
            return result;
        }
        ObjectsKt.throwUninitialized("endVelocityVector");
        throw null;
    }

    @Override
    public AnimVector calculateValue(long playTimeNanos, AnimVector initialValue, AnimVector targetValue, AnimVector initialVelocity) {
        // The value vector is stored in state; every call after the first overwrites and returns
        // that same object.
        AnimVector vector = (AnimVector) this.state;
        if (vector == null) {
            vector = initialValue.newInstance();
            this.state = vector;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            AnimVector valueVector = (AnimVector) this.state;
            if (valueVector == null) {
                ObjectsKt.throwUninitialized("valueVector");
                throw null;
            }
            valueVector.set(i, ((FloatSpecs) this.config).get(i).getValue(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)));
        }
        AnimVector result = (AnimVector) this.state;
        if (result != null) {
            return result;
        }
        ObjectsKt.throwUninitialized("valueVector");
        throw null;
    }

    @Override
    public AnimVector calculateVelocity(long playTimeNanos, AnimVector initialValue, AnimVector targetValue, AnimVector initialVelocity) {
        // This vector shares the lock field with computeVelocity, so on one instance both methods
        // fill the same object.
        AnimVector vector = (AnimVector) this.lock;
        if (vector == null) {
            vector = initialVelocity.newInstance();
            this.lock = vector;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            AnimVector velocityVector = (AnimVector) this.lock;
            if (velocityVector == null) {
                ObjectsKt.throwUninitialized("velocityVector");
                throw null;
            }
            velocityVector.set(i, ((FloatSpecs) this.config).get(i).getVelocity(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)));
        }
        AnimVector result = (AnimVector) this.lock;
        if (result != null) {
            return result;
        }
        ObjectsKt.throwUninitialized("velocityVector");
        throw null;
    }

    public void insertSystemIdInfo(SystemIdEntry entry) {
        WorkDatabase database = (WorkDatabase_Impl) this.config;
        database.b();
        database.c();
        // The insert runs between database.c() and database.k(); p() is reached only when the
        // insert returns without throwing, and k() runs in every case.
        try {
            ((InsertAdapter) this.state).insert(entry);
            database.p();
        } finally {
            database.k();
        }
    }

    public ScopedViewModel getOrCreate(TypeRef modelClass, String key) {
        ScopedViewModel viewModel;
        // Lookup, creation and storing all happen while holding the ExtrasKey in cache, so two
        // callers with the same key cannot both create a model.
        synchronized ((ExtrasKey) this.cache) {
            ModelStore store = (ModelStore) this.config;
            store.getClass();
            viewModel = (ScopedViewModel) store.models.get(key);
            // A null or wrongly typed stored model fails isInstance and is replaced by a new one.
            if (modelClass.isInstance(viewModel)) {
                ModelFactory factory = (ModelFactory) this.state;
                if (factory instanceof SavedStateFactory) {
                    SavedStateFactory savedStateFactory = (SavedStateFactory) factory;
                    viewModel.getClass();
                    LifecycleRef lifecycle = savedStateFactory.lifecycle;
                    // An existing model is attached to the saved-state registry only when the
                    // factory is a SavedStateFactory with a non-null lifecycle.
                    if (lifecycle != null) {
                        StateRegistry registry = savedStateFactory.registry;
                        registry.getClass();
                        ChannelBuilder.attachToLifecycle(viewModel, registry, lifecycle);
                    }
                }
                viewModel.getClass();
            } else {
                MutableExtras extras = new MutableExtras((Extras) this.lock);
                // The copied default extras carry the key, so the factory can see which key the
                // model is made for.
                extras.values.put(Chan.viewModelKey, key);
                ModelFactory factory = (ModelFactory) this.state;
                factory.getClass();
                // The factory methods are tried in order, from the TypeRef form to the
                // Class-with-extras form to the plain Class form, each fallback taken only when
                // the previous one throws AbstractMethodError.
                try {
                    viewModel = factory.createForType(modelClass, extras);
                } catch (AbstractMethodError unused) {
                    try {
                        Class cls = modelClass.javaClass;
                        cls.getClass();
                        viewModel = factory.createWithExtras(cls, extras);
                    } catch (AbstractMethodError unused2) {
                        Class cls2 = modelClass.javaClass;
                        cls2.getClass();
                        viewModel = factory.create(cls2);
                    }
                }
                ModelStore targetStore = (ModelStore) this.config;
                targetStore.getClass();
                viewModel.getClass();
                ScopedViewModel previous = (ScopedViewModel) targetStore.models.put(key, viewModel);
                // Storing under a key that already held a model clears the old one, so the
                // replaced model is not left without cleanup.
                if (previous != null) {
                    previous.clear();
                }
            }
        }
        return viewModel;
    }

    @Override
    public long getDuration(AnimVector initialValue, AnimVector targetValue, AnimVector initialVelocity) {
        // The overall duration is the longest of the per-dimension durations, and 0 when there are
        // no dimensions: 200 ms and 350 ms give 350 ms, in nanoseconds.
        int size = initialValue.size();
        long duration = 0L;
        for (int i = 0; i < size; i++) {
            duration = Math.max(duration, ((FloatSpecs) this.config).get(i).getDurationNanos(initialValue.get(i), targetValue.get(i), initialVelocity.get(i)));
        }
        return duration;
    }

    // Runs the timeout task for the token after 90 minutes.
    public void scheduleCallback(WorkToken token) {
        token.getClass();
        TimeoutTask task = new TimeoutTask(this, token, (byte) 7);
        synchronized (this.lock) {
            // The map entry lets cancelCallback find this task; a second schedule for the same
            // token replaces the stored entry.
            Runnable runnable = (Runnable) ((LinkedHashMap) this.cache).put(token, task);
        }
        ((Handler) ((Chan) this.config).handler).postDelayed(task, 5400000L);
    }

    public void stopDispatching(TouchEvent event) {
        // The event is sent again through the filter callback, with the flag set to true, only
        // when a dispatch is in progress; otherwise only the state changes.
        if (((DispatchState) this.state) == DispatchState.Dispatching) {
            LayoutCoords coordinates = (LayoutCoords) this.config;
            if (coordinates == null) {
                Check.throwInvalidState("layoutCoordinates not set");
                return;
            }
            DpUnits.dispatchAsMotionEvent(event, coordinates.localToRoot(0L), new FilterCallback((InteropFilter) this.cache, (byte) 18), true);
        }
        // Runs even when dispatch was not active, so after any call the state is NotDispatching.
        this.state = DispatchState.NotDispatching;
    }
}
