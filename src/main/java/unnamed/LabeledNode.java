/*
 * Supplies itself, with its mutable label, as the layout parent data, replacing whatever parent
 * data it receives.
 */
package unnamed;

public final class LabeledNode extends KeyInputNode implements ParentDataNode {
    public String label;

    @Override // unnamed.ParentDataNode
    public final Object modifyParentData(Density density, Object parentData) {
        return this;
    }
}
