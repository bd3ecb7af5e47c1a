package unnamed;

/** The second-generation application identification: counts of the GNSS and place records. */
public final class ApplicationIdentificationGen2 {
    /** Place records with a GNSS position. */
    public short placeRecordCount;
    /** GNSS accumulated-driving records. */
    public short gnssRecordCount;
}
