package unnamed;

/** The card's application identification: how many records of each kind its files hold. */
public final class ApplicationIdentification {
    /** Event records per event type (6 types). */
    public byte eventsPerType;
    /** Fault records per fault type (2 types). */
    public byte faultsPerType;
    /** Length of the activity cyclic buffer in bytes. */
    public short slotBytes;
    /** Vehicles-used records. */
    public short vehicleRecordCount;
    /** Place records. */
    public byte placeRecordCount;
}
