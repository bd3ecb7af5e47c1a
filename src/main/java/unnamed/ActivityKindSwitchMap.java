/*
 * Builds the case table once, when the class loads.
 */
package unnamed;

/**
 * The case numbers ExportWorker's category switches use for ActivityEntry2.ActivityKind, indexed
 * by ordinal: card in 1, card out 2, place 3, border crossing 8, holiday 12; every other kind 0,
 * which no case matches.
 */
public final class ActivityKindSwitchMap {
    /**
     * Sized by the enum's value count, so every kind has a slot, and Java's zero-filled arrays
     * leave the unset kinds at 0.
     */
    public static final int[] caseByKind = new int[ActivityEntry2.ActivityKind.values().length];

    static {
        caseByKind[ActivityEntry2.ActivityKind.CardIn.ordinal()] = 1;
        caseByKind[ActivityEntry2.ActivityKind.CardOut.ordinal()] = 2;
        caseByKind[ActivityEntry2.ActivityKind.Place.ordinal()] = 3;
        caseByKind[ActivityEntry2.ActivityKind.BorderCrossing.ordinal()] = 8;
        caseByKind[ActivityEntry2.ActivityKind.Holiday.ordinal()] = 12;
    }
}
