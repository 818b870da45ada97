/*
 * Pipeline stage that, when the request state carries an id set, wraps it in a Holder, stores that
 * holder in the state's map under the Key taken first from the scope, and emits a Message carrying
 * it.
 */
package unnamed;

import java.util.Set;

public final class AssociationStage extends PipelineStage {
    public static final AssociationStage DEFAULT = new AssociationStage(0, 1, 1);
    public AssociationStage(int priority, int maxEvents, int bufferCapacity) {
        super(priority, maxEvents, bufferCapacity);
    }

    @Override
    public final void process(final Scope mode,
                        Frame scope,
                        Clock value,
                        RequestState context,
                        Callback signal) {

        final Key key = (Key) mode.get(0);

        final Set set = context.ids;
        if (set == null) {
            return;
        }
        final Holder holder = new Holder(set);

        Map2 map = context.map;
        // The map is created on first use and saved back into context, so later calls reuse the
        // same one.
        if (map == null) {
            map = new Map2();
            context.map = map;
        }
        map.put(key, holder);

        context.emitter.emit(new Message(holder, null));
    }
}
