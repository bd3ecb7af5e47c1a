/*
 * Key type whose instances all compare equal. equals holds for any NullKey, and hashCode is always
 * Arrays.hashCode of a single null, which is 31.
 */
package unnamed;

import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public final class NullKey {
   public static final NullKey NULL_KEY = new NullKey(0);

   public NullKey() {
   }

   @Override
   public final boolean equals(Object it) {
      return it == this ? true : it instanceof NullKey && ObjectsCompat.equals(null, null);
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{null});
   }

   public NullKey(int value) {
   }
}
