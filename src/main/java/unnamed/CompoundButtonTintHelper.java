/*
 * Applies drawable and tint attributes to a CompoundButton. loadAttributes reads the
 * CompoundButton styleable for the button, sets the button drawable from one of two attributes,
 * and passes any tint list and mode to CompoundButtonCompat. Separately, updateButtonTint
 * re-applies the tint held in this object's own fields to the button's current drawable, and only
 * when one of the has-flags is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

public final class CompoundButtonTintHelper {
    public final CompoundButton button;
    // Applied tint list and mode
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    public boolean buttonTintDirty;
    /**
     * These two flags decide which stored values updateButtonTint applies. With both false the
     * drawable is left untouched, even if buttonTintList or buttonTintMode holds a value.
     */
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    public CompoundButtonTintHelper(CompoundButton button) {
        this.button = button;
    }

    public final void updateButtonTint() {
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(this.button);
        if (drawable != null) {
            if (this.hasButtonTint || this.hasButtonTintMode) {
                // mutate() gives this drawable its own state, so the tint set below does not carry
                // over to other drawables loaded from the same resource.
                drawable = drawable.mutate();
                if (this.hasButtonTint) {
                    DrawableCompat.setTintList(drawable, this.buttonTintList);
                }

                if (this.hasButtonTintMode) {
                    DrawableCompat.setTintMode(drawable, this.buttonTintMode);
                }

                // A stateful drawable is given the button's current drawable state again, so it
                // matches the button's state right after the tint change.
                if (drawable.isStateful()) {
                    drawable.setState(this.button.getDrawableState());
                }

                // Setting the mutated drawable back on the button makes it the one the button
                // draws.
                this.button.setButtonDrawable(drawable);
            }
        }
    }

    public final void loadAttributes(AttributeSet attributeSet, int compoundButtonDefStyle) {
        Context context = this.button.getContext();
        int[] attributesArray = R.styleable.CompoundButton;
        // Attributes are resolved from the XML set and the given default style attribute, with 0
        // as the default style resource.
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attributeSet, attributesArray, compoundButtonDefStyle, 0);
        TypedArray value = attributes.getWrappedTypeArray();
        ViewCompat.saveAttributeDataForStyleable(this.button, this.button.getContext(), attributesArray, attributeSet, attributes.getWrappedTypeArray(), compoundButtonDefStyle, 0);


        try {
            int resourceId;
            // The fallback drawable is only read when the first one could not be set
            boolean buttonDrawableSet = false;
            // Attribute index 1 is tried first. A resource id of 0, or a
            // Resources.NotFoundException while loading, leaves buttonDrawableSet false, so index
            // 0 is read next.
            if (value.hasValue(1)) {
                resourceId = value.getResourceId(1, 0);
                if (resourceId != 0) {
                    try {
                        this.button.setButtonDrawable(
                                DriverCardUtils.loadDrawable(this.button.getContext(), resourceId));
                        buttonDrawableSet = true;
                    } catch (Resources.NotFoundException e) {
                        // fall back to the other attribute
                    }
                }
            }

            // Unlike the first lookup, a NotFoundException here is not caught; it propagates after
            // the finally block has recycled the array.
            if (!buttonDrawableSet && value.hasValue(0)) {
                resourceId = value.getResourceId(0, 0);
                if (resourceId != 0) {
                    this.button.setButtonDrawable(
                            DriverCardUtils.loadDrawable(this.button.getContext(), resourceId));
                }
            }

            if (value.hasValue(2)) {
                ColorStateList tintList = attributes.getColorStateList(2);
                CompoundButtonCompat.setButtonTintList(this.button, tintList);
            }

            // A raw value that parseTintMode does not recognise yields its null default, and that
            // null is then passed on as the tint mode.
            if (value.hasValue(3)) {
                PorterDuff.Mode tintMode = DrawableUtils.parseTintMode(value.getInt(3, -1), (PorterDuff.Mode) null);
                CompoundButtonCompat.setButtonTintMode(this.button, tintMode);
            }
        } finally {
            // Recycling in finally releases the typed array even when loading a drawable throws,
            // so neither attributes nor value may be read after this point.
            attributes.recycle();
        }
    }
}
