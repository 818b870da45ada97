/*
 * Packs many small deferred actions into one Releasable. run() switches on the kind byte, casts
 * first and second to the types that kind expects, and then either performs a side effect and
 * returns Unit.INSTANCE or returns a computed value. CatalogFileHolder objects carry results out
 * of a task or between tasks, as in kinds 0, 16, 22 and 23. Kinds 22 and 23 work as a pair for
 * HTTP/2: 22 merges a peer settings update into the connection under its locks and queues a new
 * kind-23 task, which hands the merged settings to the connection listener on the connection's
 * executor. The casts are unchecked, so each kind must be built with operands of the matching
 * types or run() throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import dev.prinevan.openstore.MainActivity;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Small deferred action whose behaviour is chosen by {@link #kind};
 * {@link #first} and {@link #second} hold its operands.
 */
public final class ActionTask implements Releasable {
    /**
     * Picks the branch in run(). Values 0 to 26 have their own cases, and every other value,
     * including negative bytes, takes the default branch.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    /**
     * Takes second before first, the reverse of the four-argument constructor, so callers must
     * pass the operands in this order.
     */
    public ActionTask(Object second, Object first, byte kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    public ActionTask(byte kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Delegates with handler as second and short_message as first, which is the layout kind 9
     * reads when it copies the text to the clipboard.
     */
    public ActionTask(DetailsViewModel instance, Context handler, CharSequence short_message, byte kind) { this(handler, short_message, kind);}

    @Override
    public final Object run() {

        switch (kind) {
            case 0: {
                ((CatalogFileHolder) second).value = ((Releasable) first).run();
                return Unit.INSTANCE;
            }

            case 1: {
                ((ValueChannel) second).send(first);
                return Unit.INSTANCE;
            }

            case 2: {
                // Recomputes the measured result from the policy factory, passing the size of the
                // scope's outer coordinator, its layout direction and the scope itself.
                ComposeNode inner = (ComposeNode) second;
                LayoutScopeNode coupler = (LayoutScopeNode) first;
                inner.measuredResult =
                        inner.policyFactory.create(
                                coupler.nodes.outerCoordinator.getSize(), coupler.getLayoutDirection(), coupler);
                return Unit.INSTANCE;
            }

            case 3: {
                SeekResult target = (SeekResult) second;
                MutableStateRef current = (MutableStateRef) first;
                // Writes the new value only when the position or the duration differs from the
                // current one, so an equal target leaves the state untouched.
                if (!PlaybackPosition.equalTo(target.position, ((SeekResult) current.getValue()).position) || !ComposeObjects.equal(target.duration, ((SeekResult) current.getValue()).duration)) {
                    current.setValue(target);
                }
                return Unit.INSTANCE;
            }

            case 4: {
                ListState instance4 = (ListState)second;
                Frame frame4 = (Frame)first;
                Frame chosen4 = frame4;

                // With no list state, the given frame is returned as is. Otherwise each registered
                // callback edits a collector seeded with the stored frame, in list order, and the
                // collector's frame replaces the stored one; a non-null stored frame then wins
                // over the frame passed in.
                if (instance4 != null) {
                    ListCallbacks listCallbacks = instance4.callbacks;
                    if (!listCallbacks.isEmpty()) {
                        ChangeCollector collector = new ChangeCollector(instance4.frame);
                        int index = 0;
                        for (int size4 = listCallbacks.size(); index < size4; ++index) {
                            ((ArgCallback) listCallbacks.get(index)).invoke(collector);
                        }
                        instance4.frame = collector.frame;
                    }

                    Frame current = instance4.frame;
                    if (current != null) {
                        chosen4 = current;
                    }
                }
                return chosen4;
            }

            case 5: {
                PlanCollector instance5 = (PlanCollector) second;
                Object type = first;
                CompositionHost composer = instance5.composer;
                SlotTable slotTable = composer.slotTable;
                Collection result = EmptyValue.INSTANCE;
                if (composer.isRecording) {
                    // Find the first group whose node, or else one of its slots, is the value or a message owned by it
                    GroupPosition found = null;
                    SlotReader reader = slotTable.openReader();
                    try {
                        search:
                        for (int group = 0; group < slotTable.groupsSize; group++) {
                            if (reader.containsObject(group)) {
                                Object nodeValue = reader.get(group);
                                Message nodeMessage = nodeValue instanceof Message ? (Message) nodeValue : null;
                                if (nodeValue == type || (nodeMessage != null ? nodeMessage.owner : null) == type) {
                                    found = new GroupPosition(group, null);
                                    break search;
                                }
                            }
                            int[] groups = reader.groups;
                            // This group's slots run from its data anchor to entry 4 of the next
                            // group's five-int record, or to reader.dataEnd for the last group.
                            // For example, group 2 ends at groups[19] when a group 3 exists.
                            int dataStart = SlotGroups.dataAnchor(groups, group);
                            int dataEnd = (group + 1) < reader.groupCount ? groups[(group + 1) * 5 + 4] : reader.dataEnd;
                            int slotCount = dataEnd - dataStart;
                            for (int slot = 0; slot < slotCount; slot++) {
                                Object slotValue = reader.slot(group, slot);
                                Message slotMessage = slotValue instanceof Message ? (Message) slotValue : null;
                                if (slotValue == type || (slotMessage != null ? slotMessage.owner : null) == type) {
                                    found = new GroupPosition(group, slot);
                                    break search;
                                }
                            }
                        }
                    } finally {
                        reader.close();
                    }

                    GroupPosition position = found;
                    if (position != null) {
                        int group = position.group;
                        Integer slot = position.slot;
                        if (composer.isRecording) {
                            SlotReader keyReader = slotTable.openReader();
                            try {
                                // Collects keys from the found group and, when the match was a
                                // slot rather than the node, from that slot index; the composer's
                                // types are then placed before them.
                                result = SlotsKt.collectKeys(keyReader, group, slot);
                            } finally {
                                keyReader.close();
                            }
                        }
                        result = CollectionOps.plus(composer.getTypes(), result);
                    }
                }
                return result;
            }

            case 6: {
                // Runs the first operand to get the value owner, resolves it, and returns the
                // result converted to a long inside a LongValue.
                long measuredWidth = SuspendPointerInput.toLong(((LazyResolver) second).compute((LazyValueOwner) ((Releasable) first).run()));

                return new LongValue(measuredWidth);
            }

            case 7: {
                ((Producer) second).sink.emit((Signal) first);
                return Unit.INSTANCE;
            }

            case 8: {
                MediaCache singularity = (MediaCache) second;
                CacheHandle singular = (CacheHandle) first;

                // Iterates over a copied key list, so the loop never walks the live key set while
                // put rewrites each entry with a copied card. Once every entry is replaced, both
                // the cache and the handle are flushed.
                for (String text : (List<String>) CollectionOps.toMutableList(singularity.entries.keySet())) {
                    LinkedHashMap paragraphs = singularity.entries;
                    paragraphs.put(text, Card.copy((Card) MapOps.getValue(paragraphs, text), 495));
                }

                singularity.flush();
                singular.flush();
                return Unit.INSTANCE;
            }

            case 9: {
                DetailsViewModel.copyToClipboard((Context) second, (String) first);
                return Unit.INSTANCE;
            }

            case 10: {
                DetailsViewModel.copyToClipboard((Context) second, ((Frame) first).url);
                return Unit.INSTANCE;
            }

            case 11: {
                Session local = (Session) second;
                AppInfo entity = (AppInfo) first;

                // Requests the reviews route for the app's package; for example, package
                // com.example gives app/com.example/reviews.
                local.request(TextJoin.concat("app/", entity.getPackageName(), "/reviews"), new FlowFilter((byte) 29));
                return Unit.INSTANCE;
            }

            case 12: {
                ((ArgCallback) second).invoke((AppResult) first);
                return Unit.INSTANCE;
            }

            case 13: {
                Session instance13 = (Session) second;
                Context ctx13 = (Context) first;
                // Finishes the context only when the session is no longer open and the context is
                // an Activity; any other context is left alone.
                if (!instance13.isOpen()) {
                    Activity activity = ctx13 instanceof Activity ? (Activity) ctx13 : null;
                    if (activity != null) {
                        activity.finish();
                    }
                }
                return Unit.INSTANCE;
            }

            case 14: {
                ((Loader) second).load((Request) first, false);
                return Unit.INSTANCE;
            }

            case 15: {

                EnumHolder enumHolder = (EnumHolder) second;
                String serialName = (String) first;

                Enum[] values = enumHolder.values;
                // Sizes the descriptor to the constant count and adds each constant's name in the
                // order of the values array.
                DescriptorBuilder descriptor = new EnumTypeDescriptor(serialName, values.length);

                for (Enum constant : values) {
                    descriptor.addElement(constant.name(), false);
                }

                return descriptor;
            }

            case 16: {

                ((CatalogFileHolder) second).value = ChannelBuilder.produceIn((DataStream) first, StartMode.DEFAULT);
                return Unit.INSTANCE;
            }

            case 17: {
                ((Releasable) first).run();
                ((MutableStateRef) second).setValue(-1);
                return Unit.INSTANCE;
            }

            case 18: {

                List<?> content = (List<?>) second;
                ParentRef parentLayoutRef = (ParentRef) first;

                // Counts the content items plus one for a non-null parent reference, so three
                // items with a parent give 4, and with none give 3.
                return content.size() + (parentLayoutRef == null ? 0 : 1);
            }

            case 19: {

                GooglePlaySource instance = (GooglePlaySource) second;
                String query = (String) first;

                // Returns the details of the app found for the query, or null when the source
                // finds none.
                ResolvedGooglePlayApp app = instance.getApp(query);
                return app != null ? app.details : null;
            }

            case 20: {
                HandlerHolder holder = (HandlerHolder)second;
                PendingCallback callback = (PendingCallback)first;

                // Cancels any pending posts of this callback on the holder's handler.
                holder.handler.removeCallbacks(callback);
                return Unit.INSTANCE;
            }

            case 21: {

                Http2Connection conn = (Http2Connection) second;
                Http2Stream stream = (Http2Stream) first;

                try {
                    // An IOException from the listener is logged with the connection name, and
                    // then the stream is closed with PROTOCOL_ERROR. An IOException while closing
                    // is dropped, so the task still returns normally.
                    conn.listener.onStream(stream);
                } catch (IOException e) {

                    Platform.INSTANCE.log(
                            "Http2Connection.Listener failure for " + conn.connectionName,
                            4,
                            e
                    );

                    try {
                        ErrorCode code = ErrorCode.PROTOCOL_ERROR;
                        stream.close(code, e);
                    } catch (IOException ignored) {

                    }
                }
                return Unit.INSTANCE;
            }

            case 22: { //HTTP/2

                SettingsUpdate update = (SettingsUpdate) second;
                Settings stg = (Settings) first;
                final long delta;
                Http2Stream[] streamsToNotify = null;
                // Shared with the kind-23 task queued below, which reads the merged settings from
                // it on the executor.
                CatalogFileHolder mergedSettings = new CatalogFileHolder();
                Http2Connection conn = (Http2Connection) update.connection;
                // Locks the writer before the connection and keeps the writer lock while the ack
                // is written. As a result, no other frame can be written between storing
                // peerSettings and acknowledging them.
                synchronized (conn.writer) {
                    synchronized (conn) {
                        Settings oldSettings = conn.peerSettings;
                        Settings newSettings = new Settings();
                        // Copies every id set in the old settings, then overlays every id set in
                        // the update, so updated ids win and the rest carry over.
                        for (int i = 0; i < 10; i++) {
                            if ((oldSettings.set & (1 << i)) != 0) {
                                newSettings.set(i, oldSettings.values[i]);
                            }
                        }
                        for (int i = 0; i < 10; i++) {
                            if ((stg.set & (1 << i)) != 0) {
                                newSettings.set(i, stg.values[i]);
                            }
                        }
                        mergedSettings.value = newSettings;
                        // The change in INITIAL_WINDOW_SIZE (id 7, 65535 while unset) is added to
                        // every open stream's windowSize below. Example: 65535 to 1048576 gives
                        // delta 983041.
                        delta = (long) ((newSettings.set & (1 << 7)) != 0 ? newSettings.values[7] : 65535)
                                - ((oldSettings.set & (1 << 7)) != 0 ? oldSettings.values[7] : 65535);
                        // Streams are snapshotted only when the window delta is non-zero; their
                        // windows are adjusted only after both locks are released.
                        if (delta != 0L && !conn.streams.isEmpty()) {
                            streamsToNotify = (Http2Stream[]) conn.streams.values().toArray(new Http2Stream[0]);
                        }
                        Settings finalSettings = (Settings) mergedSettings.value;
                        conn.peerSettings = finalSettings;
                        TaskQueues.execute(
                                conn.executor,
                                conn.connectionName + " onSettings",
                                new ActionTask((byte) 23, conn, mergedSettings, false)
                        );
                    }
                    try {
                        Settings finalSettings = (Settings) mergedSettings.value;
                        // A failure writing the ack closes the whole connection, with
                        // PROTOCOL_ERROR as both error codes.
                        conn.writer.applyAndAckSettings(finalSettings);
                    } catch (IOException e) {
                        conn.close(ErrorCode.PROTOCOL_ERROR,ErrorCode.PROTOCOL_ERROR, e);
                    }
                }
                if (streamsToNotify != null) {
                    for (Http2Stream stream : streamsToNotify) {
                        synchronized (stream) {
                            // Each stream's window moves by the delta under that stream's monitor.
                            // Only a growing window wakes the threads waiting on the stream.
                            stream.windowSize += delta;
                            if (Long.compare(delta, 0L) > 0){
                                stream.notifyAll();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }

            case 23:{
                Http2Connection paramConnection = (Http2Connection)first;
                CatalogFileHolder mHolder  = (CatalogFileHolder)second;
                // Runs on the connection's executor after kind 22 has already stored the merged
                // settings as peerSettings.
                paramConnection.listener.onSettings(paramConnection, (Settings)mHolder.value);
                return Unit.INSTANCE;
            }

            case 24:{
                // Reads the lazily computed measured state, pairs it with the owner's current
                // config source in a Combiner, and binds all three into a node; kind 25 does the
                // same through host.
                MeasuredState measured = (MeasuredState)((LazyRef)second).getValue();
                Combiner pwner = new Combiner(((ConfigSource)((Coordinator)first).owner.source.getValue()), measured);
                return new BoundNode((Coordinator)first, measured, pwner);
            }
            case 25:{
                Measured measured = (Measured)((LazyRef)second).getValue();
                Combiner pwner = new Combiner(((ConfigSource)((Owner)first).host.source.getValue()), measured);
                return new BoundNodeWrapper((Owner)first, measured, pwner);
            }
            case 26:{
                return new Holder((Ledger)second, DefaultContext.INSTANCE, (Key)first);
            }
            default: {
                // Taken by every kind without its own case. The header is measured only for its
                // side effect; the result is one third of the footer's measured size passed to
                // toDp, so a footer of 90 gives toDp(30.0).
                Divider divider = (Divider)first;
                ChannelBuilder.invalidate(divider);
                divider.header.measure();
                int footerSize = divider.footer.measure();
                return ChannelBuilder.toDp(0.33333334F * footerSize);
            }
        }
    }
}
