/*
 * A single static volatile field, so a write on one thread is seen by the other without a lock.
 * Callers replace the whole value rather than changing it step by step.
 */
package eu.selvebex.drivercardreader_common;

/**
 * The state of ActivityReader's USB reader, shared with its UsbRequestLoop thread: Undefined until
 * the reader is connected, Ready while it waits for a card, Runing while a card is being read (then
 * the loop trusts the reader's notifications without asking the busy reader for the card's status).
 */
public final class ReaderStatus {

    public enum State {Undefined, Ready, Runing}

    public static volatile State current = State.Undefined;
}
