package unnamed;

/** The driving-licence block: issuing authority, issuing nation and licence number. */
public final class HolderInfo {
    public String surname = "";
    public byte language;
    public String firstName = "";
}
