package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** An implementation of Parcelable.Creator for {@link LatLngBounds}. */
public final class LatLngBoundsCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    LatLng southwest = null;
    LatLng northeast = null;
    while (parcel.dataPosition() < end) {
      int readInt = parcel.readInt();
      switch ((char) readInt) {
        case '\u0002':
          southwest = SafeParcelReader.createParcelable(parcel, readInt, LatLng.CREATOR);
          break;
        default:
          switch ((char) readInt) {
            case '\u0003':
              northeast = SafeParcelReader.createParcelable(parcel, readInt, LatLng.CREATOR);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, readInt);
              break;
          }
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new LatLngBounds(southwest, northeast);
  }

  @Override
  public Object[] newArray(int i) {
    return new LatLngBounds[i];
  }
}
