/*
 * Callback notified with a change payload and the position that changed.
 */
package unnamed;

public interface UpdateListener {
    void onChanged(ChangePayload payload, int position);
}
