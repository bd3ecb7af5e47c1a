/*
 * Rebuilds a ParcelableRecord from a SafeParcel-encoded parcel and makes typed arrays for it.
 * createFromParcel reads the object header to find where the record ends. It then reads tagged
 * fields until that point, with each field id picking the local it fills. Finally it builds the
 * record from those locals.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Rebuilds a {@link ParcelableRecord} from the numbered fields its writeToParcel writes. */
public final class ParcelableRecordCreator implements Parcelable.Creator<ParcelableRecord> {
    @Override
    public ParcelableRecord createFromParcel(Parcel parcel) {
        // end is the absolute parcel position just past this record; the loop and ensureAtEnd both
        // measure against it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field absent from the parcel keeps its default here: 0 for numbers, null for the
        // strings. For example, a parcel holding only fields 1 and 6 yields a record with year and
        // driverName set and everything else 0 or null.
        int year = 0, month = 0, day = 0, priority = 0, flags = 0;
        long startTime = 0, endTime = 0;
        String driverName = null, description = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: year = SafeParcelReader.readInt(parcel, header); break;
                case 2: month = SafeParcelReader.readInt(parcel, header); break;
                case 3: day = SafeParcelReader.readInt(parcel, header); break;
                case 4: startTime = SafeParcelReader.readLong(parcel, header); break;
                case 5: endTime = SafeParcelReader.readLong(parcel, header); break;
                case 6: driverName = SafeParcelReader.createString(parcel, header); break;
                case 7: description = SafeParcelReader.createString(parcel, header); break;
                case 8: priority = SafeParcelReader.readInt(parcel, header); break;
                case 9: flags = SafeParcelReader.readInt(parcel, header); break;
                // An unknown id is skipped by its encoded length, so a writer with extra fields
                // still reads cleanly.
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        // Throws if reading ran past end, so a corrupt length is not silently accepted.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRecord(year, month, day, startTime, endTime, driverName, description, priority, flags);
    }

    @Override
    public ParcelableRecord[] newArray(int size) {
        return new ParcelableRecord[size];
    }
}
