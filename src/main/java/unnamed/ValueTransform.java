/*
 * Single-method contract that maps one CornerSize to another CornerSize.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

public interface ValueTransform {
    CornerSize transform(CornerSize input);
}
