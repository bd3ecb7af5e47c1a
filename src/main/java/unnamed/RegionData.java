package unnamed;

/** The version-2 application identification: counts of border-crossing, load and load-type records. */
public final class RegionData {
    public short borderCrossingCount;
    public short loadCount;
    public short utilityCount;
}
