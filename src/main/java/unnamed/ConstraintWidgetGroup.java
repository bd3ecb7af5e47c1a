package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;

import java.util.ArrayList;

/**
 * Widget holding an array of child widgets.
 */
public class ConstraintWidgetGroup extends ConstraintWidget {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    /**
     * Adds every direct child to the collector's group, skipping ones already in it, before walking
     * any child's subtree with the given type and stack.
     */
    public final void collectChildren(
            int type,
            WidgetGroup collector,
            ArrayList stack) {
        int i;
        int i2;
        for (i = 0; i < childCount; i++) {
            ConstraintWidget next = children[i];
            collector.add(next);
        }
        for (i2 = 0; i2 < childCount; i2++) {
            ConstraintWidget w = children[i2];
            Grouping.findDependents(w, type, stack, collector);
        }
    }

    public void prepareChildren() {
    }
}
