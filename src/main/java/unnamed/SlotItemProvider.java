/*
 * Contract for a lazy item source: item count, key and content type by index, index lookup by key,
 * and composing one item by index.
 */
package unnamed;

public interface SlotItemProvider
{
    public void bindItem(int index, Object key, GroupComposer composer, int changed);

    public int getItemCount();

    public Object getContentType(int index);

    public Object getKey(int index);

    public int getIndexOf(Object key);
}
