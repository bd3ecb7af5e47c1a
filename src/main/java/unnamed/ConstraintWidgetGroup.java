package unnamed;

import java.util.ArrayList;

/**
 * Widget holding an array of child widgets.
 */
public class ConstraintWidgetGroup extends ConstraintWidget {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    /**
     * Adds every direct child to the collector's list, skipping ones already in it, before walking
     * any child's subtree with the given type and stack.
     */
    public final void collectChildren(
            int type,
            WidgetCollector collector,
            ArrayList stack) {
        int i;
        int i2;
        for (i = 0; i < childCount; i++) {
            ConstraintWidget next = children[i];
            ArrayList<ConstraintWidget> widgets = collector.widgets;
            if (!widgets.contains(next)) widgets.add(next);
        }
        for (i2 = 0; i2 < childCount; i2++) {
            ConstraintWidget w = children[i2];
            WidgetTreeWalker.walk(w, type, stack, collector);
        }
    }

    public void prepareChildren() {
    }
}
