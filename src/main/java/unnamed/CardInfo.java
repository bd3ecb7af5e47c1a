package unnamed;

/** The card's application identification: how many records of each kind its files hold. */
public final class CardInfo {
    /** Event records per event type (6 types). */
    public byte dayCount;
    /** Fault records per fault type (2 types). */
    public byte previousDayCount;
    /** Length of the activity cyclic buffer in bytes. */
    public short slotBytes;
    /** Vehicles-used records. */
    public short periodCount;
    /** Place records. */
    public byte entryCount;
}
