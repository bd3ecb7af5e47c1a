package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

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
    public final BasicMeasure.Measure measureResult = new BasicMeasure.Measure();
    public BasicMeasure.Measurer cachedResolver = null;

    @Override
    public final void prepareChildren() {
        // Only the first childCount slots are visited, and null slots are skipped.
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = children[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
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
        // ConstraintWidgetContainer or the cast throws.
        while (this.cachedResolver == null && this.mParent != null) {
            ConstraintWidgetContainer parentWidget = (ConstraintWidgetContainer) this.mParent;
            this.cachedResolver = parentWidget.getMeasurer();
        }
        // One request object is reused for every child, so its fields only ever hold the latest
        // measurement.
        BasicMeasure.Measure measure = measureResult;
        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = widthConstraints;
        measure.verticalDimension = heightConstraints;

        // Requires a parent by the first call, whose resolver (a ConstraintLayout's measurer) must
        // be set; otherwise the call below throws.
        cachedResolver.measure(widget, measure);
        // Copies resolved values onto the measured widget
        widget.setWidth(measure.measuredWidth);
        widget.setHeight(measure.measuredHeight);
        widget.setHasBaseline(measure.measuredHasBaseline);
        widget.setBaselineDistance(measure.measuredBaseline);
    }
}
