package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** An implementation of Parcelable.Creator for {@link LatLngBounds}. */
public final class LatLngBoundsCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readHeader(parcel);
    LatLng southwest = null;
    LatLng northeast = null;
    while (parcel.dataPosition() < end) {
      int readInt = parcel.readInt();
      switch ((char) readInt) {
        case '\u0002':
          southwest = ParcelReader.readParcelable(parcel, readInt, LatLng.CREATOR);
          break;
        default:
          switch ((char) readInt) {
            case '\u0003':
              northeast = ParcelReader.readParcelable(parcel, readInt, LatLng.CREATOR);
              break;
            default:
              ParcelReader.skipField(parcel, readInt);
              break;
          }
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new LatLngBounds(southwest, northeast);
  }

  @Override
  public Object[] newArray(int i) {
    return new LatLngBounds[i];
  }
}
