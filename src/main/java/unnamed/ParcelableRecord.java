/*
 * Holds one immutable dated record (time span, driver name, description, priority, flags) and
 * writes it to a parcel as nine numbered fields inside one header block opened by
 * AnimatorUtils.beginHeader and closed by SafeParcelWriter.finishObjectHeader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableRecord extends AbstractSafeParcelable {
    /**
     * Android uses this static CREATOR to build instances back from a parcel.
     */
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new ParcelableRecordCreator();

    public final int year, month, day;
    public final long startTime, endTime;
    public final String driverName, description;
    public final int priority, flags;

    public ParcelableRecord(
            final int year,
            final int month,
            final int day,
            final long startTime,
            final long endTime,
            final String driverName,
            final String description,
            final int priority, int flags
    ) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.driverName = driverName;
        this.description = description;
        this.priority = priority;
        this.flags = flags;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // w marks the start of the block. It must reach finishObjectHeader after the last field, or the
        // block stays open.
        int w = AnimatorUtils.beginHeader(parcel, 20293);
        // Field ids run 1 to 9 in declaration order; the size argument is 4 before each writeInt
        // and 8 before each writeLong.
        AnimatorUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(year);
        AnimatorUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(month);
        AnimatorUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(day);
        AnimatorUtils.writeHeader(parcel, 4, 8);
        parcel.writeLong(startTime);
        AnimatorUtils.writeHeader(parcel, 5, 8);
        parcel.writeLong(endTime);
        // Strings go through writeString with their id, without a separate writeHeader call.
        AnimatorUtils.writeString(parcel, 6, driverName);
        AnimatorUtils.writeString(parcel, 7, description);
        AnimatorUtils.writeHeader(parcel, 8, 4);
        parcel.writeInt(priority);
        AnimatorUtils.writeHeader(parcel, 9, 4);
        // this.flags is the record's field; the flags parameter of this method, which it shadows,
        // is not written.
        parcel.writeInt(this.flags);
        SafeParcelWriter.finishObjectHeader(parcel, w);
    }

}
