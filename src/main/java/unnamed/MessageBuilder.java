/*
 * Builder contract that is also a MessageAccessor and Cloneable, and produces a ProtoMessage
 * through buildPartial.
 */
package unnamed;

public interface MessageBuilder extends MessageAccessor, Cloneable {
	ProtoMessage buildPartial();
}
