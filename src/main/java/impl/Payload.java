package impl;

/** A state handed to a Receiver. */
public interface Payload {
}
