package impl;

/** Receives payloads. */
public interface Receiver {
    void receive(Payload payload);
}
