/*
 * Pipeline stage that takes a source and an anchor from the scope's object slots, then inserts
 * from the source at the anchor's index into the writer between begin and end.
 */
package unnamed;

public final class ListAppendOperation extends PipelineStage {

   /**
    * The shared instance declares 0 int slots and 2 object slots, which match the two getObject
    * reads.
    */
   public static final ListAppendOperation INSTANCE = new ListAppendOperation(0, 2, 1);


   public ListAppendOperation(int ints, int objects, int flags) {
      super(ints, objects, flags);
   }

   @Override
   public void execute(Scope scope, Frame frame, Clock writer, RequestState state, Callback callback) {
      SlotSource source = (SlotSource)scope.getObject(1);
      SlotAnchor anchor = (SlotAnchor)scope.getObject(0);
      writer.begin();
      anchor.getClass();
      writer.insertFrom(source, source.anchorIndex(anchor));
      writer.end();
   }
}
