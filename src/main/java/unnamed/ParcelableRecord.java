package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An immutable record written as a parcel with numbered fields 1 to 9. CREATOR rebuilds it.
 */
public final class ParcelableRecord extends AbstractSafeParcelable {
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
        // w marks the start of the block. It must reach finishObjectHeader after the last field,
        // or the block stays open.
        int w = SafeParcelWriter.beginObjectHeader(parcel);
        // Each field goes with its id; ids and types must match what CREATOR reads.
        SafeParcelWriter.writeInt(parcel, 1, year);
        SafeParcelWriter.writeInt(parcel, 2, month);
        SafeParcelWriter.writeInt(parcel, 3, day);
        SafeParcelWriter.writeLong(parcel, 4, startTime);
        SafeParcelWriter.writeLong(parcel, 5, endTime);
        SafeParcelWriter.writeString(parcel, 6, driverName, false);
        SafeParcelWriter.writeString(parcel, 7, description, false);
        SafeParcelWriter.writeInt(parcel, 8, priority);
        // This writes the record's own flags field, not the flags argument.
        SafeParcelWriter.writeInt(parcel, 9, this.flags);
        SafeParcelWriter.finishObjectHeader(parcel, w);
    }

}
