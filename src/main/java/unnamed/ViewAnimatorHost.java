/*
 * Abstract base that pairs a public view field with a translation setter defined by subclasses.
 */
package unnamed;

import android.view.View;

/**
 * Owner of a view it slides, which also keeps the view's translation itself.
 */
public abstract class ViewAnimatorHost {
    public View view;

    public abstract void setTranslation(float translation);
}
