package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Widget group that measures its children through the parent's measurer.
 */
public class LayoutPassContainer extends ConstraintWidgetGroup {
    public int startPadding = 0;
    public int endPadding = 0;
    public int topPadding = 0;
    public int bottomPadding = 0;
    public int measuredWidth = 0;
    public int measuredHeight = 0;
    public boolean needsMeasure = false;

    public int lastWidth = 0;
    public int lastHeight = 0;
    public final LayoutMeasurer.MeasureRequest measureResult = new LayoutMeasurer.MeasureRequest();
    public LayoutMeasurer.MeasureResolver cachedResolver = null;

    @Override
    public final void prepareChildren() {
        // Only the first childCount slots are visited, and null slots are skipped.
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = children[i];
            if (widget != null) {
                widget.prepared = true;
            }
        }
    }

    public void applyBounds(int offsetX, int offsetY, int width, int height) {
        // no-op
    }

    /**
     * Measures the given child with the parent's measurer and applies the
     * resulting size and baseline to it.
     */
    public final void measureChild(ConstraintWidget widget,
                              ConstraintWidget.DimensionBehaviour horizontalBehavior,
                              int widthConstraints,
                              ConstraintWidget.DimensionBehaviour verticalBehavior,
                              int heightConstraints) {
        // The resolver is taken from the parent once and then cached. The parent must be a
        // ConstraintHelperWidget or the cast throws.
        while (this.cachedResolver == null && this.parent != null) {
            ConstraintHelperWidget parentWidget = (ConstraintHelperWidget) this.parent;
            this.cachedResolver = parentWidget.resolver;
        }
        // One request object is reused for every child, so its fields only ever hold the latest
        // measurement.
        LayoutMeasurer.MeasureRequest measure = measureResult;
        measure.horizontalBehaviour = horizontalBehavior;
        measure.verticalBehaviour = verticalBehavior;
        measure.width = widthConstraints;
        measure.height = heightConstraints;

        // Requires a parent by the first call, whose resolver must be a ConstraintLayout.b;
        // otherwise the cast or the call below throws.
        ConstraintLayout.b constraintLayout = (ConstraintLayout.b) cachedResolver;

        constraintLayout.b(widget, measure);
        // Copies resolved values onto the measured widget
        widget.setWidth(measure.measuredWidth);
        widget.setHeight(measure.measuredHeight);
        widget.measured = measure.measured;
        widget.setBaseline(measure.baseline);
    }
}
