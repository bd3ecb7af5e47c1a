/*
 * Plain holder of three record counts, each zero until assigned.
 */
package unnamed;

/** The version-2 application identification: counts of border-crossing, load and load-type records. */
public final class ApplicationIdentificationV2 {
    public short borderCrossingCount;
    public short loadCount;
    public short loadTypeEntryCount;
}
