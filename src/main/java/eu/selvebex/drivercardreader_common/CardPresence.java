/*
 * The three constants stand in bmICCStatus order (0, 1, 2), so CcidMessage.parse can index
 * values() with those bits directly.
 */
package eu.selvebex.drivercardreader_common;

/** The card in the USB reader's slot: bmICCStatus, bits 0-1 of a CCID reply's bStatus. */
public final class CardPresence {

    public enum Status {ICC_PRESENT_AND_ACTIVE, ICC_PRESENT_AND_INACTIVE, NO_ICC_PRESENT}
}
