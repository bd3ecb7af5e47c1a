package unnamed;

/** The second-generation application identification: counts of the GNSS and place records. */
public final class LicenceInfo {
    /** Place records with a GNSS position. */
    public short loadCount;
    /** GNSS accumulated-driving records. */
    public short drivingCount;
}
