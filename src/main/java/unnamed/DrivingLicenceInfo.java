/*
 * Mutable holder of the licence fields; both strings start empty, not null, until set.
 */
package unnamed;

/** The driving-licence block: issuing authority, issuing nation and licence number. */
public final class DrivingLicenceInfo {
    public String issuingAuthority = "";
    public byte issuingNation;
    public String licenceNumber = "";
}
