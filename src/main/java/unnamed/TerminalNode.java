/*
 * Job node that is always sealed and that, when built, records whether a chain-end node lies among
 * the branch heads reached from it.
 */
package unnamed;

public class TerminalNode extends JobBase {
    public final boolean atChainEnd;

    public TerminalNode(DownloadCall call) {
        super(true);

        attach(call);

        Chain next = getChild();
        Branch branch = next instanceof Branch ? (Branch)next : null;

        boolean result = false;

        // True when some node further up the chain reports that it is at the chain end
        if (branch != null) {
            JobBase head = branch.getHead();
            // Stops at the first head that is at the chain end, or when a child is not a Branch,
            // in which case the result stays false.
            while (true) {
                if (head.isAtChainEnd()) {
                    result = true;
                    break;
                }
                next = head.getChild();
                branch = next instanceof Branch ? (Branch)next : null;
                if (branch == null) {
                    break;
                }
                head = branch.getHead();
            }
        }
        this.atChainEnd = result;
    }

    @Override
    public boolean isAtChainEnd() {
        return atChainEnd;
    }

    @Override
    public boolean isSealed() {
        return true;
    }
}
