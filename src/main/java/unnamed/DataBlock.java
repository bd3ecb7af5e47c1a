/*
 * Holder for one parsed value whose constructor can preset it by kind code. Kinds 13, 14, 15, 19
 * and 23 start with a fresh record object, and kind 28 starts with an empty array.
 */
package unnamed;

/**
 * One block of a parsed card file. List blocks nest: the outer block's value is an inner block
 * whose value is the record array. Blocks made with a kind start with their record, so the parser
 * can fill it in place and readers never meet null.
 */
public final class DataBlock {
    public Object value;

    /**
     * This form leaves value null for the parser to set.
     */
    public DataBlock() {
    }

    public DataBlock(int kind) {
        // Kinds not listed here also leave value null.
        switch (kind) {
            case 13:
                value = new ApplicationIdentification();
                break;
            case 14:
                value = new ApplicationIdentificationGen2();
                break;
            case 15:
                value = new ApplicationIdentificationV2();
                break;
            case 19:
                value = new DrivingLicenceInfo();
                break;
            case 23:
                value = new CardIdentification();
                break;
            case 28:
                // An empty array rather than null, so loops over it run zero times.
                value = new BoundaryMarker[0];
                break;
        }
    }
}
