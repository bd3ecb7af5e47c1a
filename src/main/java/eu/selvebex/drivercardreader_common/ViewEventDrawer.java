/*
 * Draws one time window of a PlanningEventBuilder model on a view canvas, mapping
 * epoch-millisecond times in a straight line to x between the view's left and right edges. setData
 * stores the model and the window and asks for a redraw. onDraw then takes a text size from the
 * view height, lays out horizontal bands from it, and paints holidays, rest-to-rest spans,
 * activity bars, markers and the hour scale in that order, so each layer covers the ones before
 * it. The nested value types carry either millisecond times for this view or pixel positions for
 * the report. Every step shares one Paint and sets its colour before drawing.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import unnamed.ActivityFormatter;

/**
 * The day timeline of the activities screen. PlanningEventBuilder fills its model in epoch
 * milliseconds: the activity periods are drawn as bars of the activity's height and colour, the
 * markers (manual entry, ferry, country, out of scope) on them, the holidays behind them, the
 * spans from rest to rest on top, and an hour scale below. DailyActivityReport draws the same model
 * on its PDF pages, through the bar and tick types below (x in pixels).
 */
public final class ViewEventDrawer extends View {
    // DailyActivityReport switches on these ordinals: the bar height and paint, and the way each
    // marker is drawn, follow this order.
    public enum Category {DRIVING, REST, AVAILABILITY, WORK, NOCARD}

    /**
     * FERRY_BEGIN and FERRY_END get the same icon in onDraw, and OUTOFSCOPE and STAFF are drawn
     * the same way as ranges; HAND, FERRY_* and COUNTRY use only the start time.
     */
    public enum EventType {HAND, FERRY_BEGIN, FERRY_END, COUNTRY, OUTOFSCOPE, STAFF}

    /** An activity from start to end; manual marks an activity the user entered. */
    public static final class Period {
        public final Category category;
        /**
         * onDraw draws a period when end is not before the window start and start is not after the
         * window end, so a period that only touches an edge is still drawn.
         */
        public final long start;
        public final long end;
        public final boolean manual;

        public Period(Category category, long start, long end, boolean manual) {
            this.category = category;
            this.start = start;
            this.end = end;
            this.manual = manual;
        }
    }

    /** A point (start equal to end) or a range marker, with its text (a country). */
    public static final class Marker {
        public final EventType kind;
        public final long start;
        public final long end;
        public final String label;

        public Marker(EventType kind, long start, long end, String label) {
            this.kind = kind;
            this.start = start;
            this.end = end;
            this.label = label;
        }
    }

    public static final class HolidayMarker {
        public final long time;
        public final String label;

        public HolidayMarker(long time, String label) {
            this.time = time;
            this.label = label;
        }
    }

    /** The span from the start of one rest to the end of the next. */
    public static final class Interval {
        public final long start;
        public final long end;

        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    public static final class InfoBar {
        public final int left;
        public final int right;
        public final String label;

        public InfoBar(int left, int right, String label) {
            this.left = left;
            this.right = right;
            this.label = label;
        }
    }

    /**
     * Pixel positions in the report's coordinates; manual carries over Period.manual.
     */
    public static final class ActivityBar {
        public final Category kind;
        public final int left;
        public final int right;
        public final String label;
        public final boolean manual;

        public ActivityBar(Category kind, int left, int right, String label, boolean manual) {
            this.kind = kind;
            this.left = left;
            this.right = right;
            this.label = label;
            this.manual = manual;
        }
    }

    public static final class MarkerBar {
        public final EventType kind;
        public final int left;
        public final int right;
        public final String label;

        public MarkerBar(EventType kind, int left, int right, String label) {
            this.kind = kind;
            this.left = left;
            this.right = right;
            this.label = label;
        }
    }

    /** A scale tick: tickType 1 is an hour, 2 a quarter; labelType 1 carries a label. */
    public static final class Tick {
        public final int x;
        public final int tickType;
        public final int labelType;
        public final String label;

        public Tick(int x, int tickType, int labelType, String label) {
            this.x = x;
            this.tickType = tickType;
            this.labelType = labelType;
            this.label = label;
        }
    }

    /**
     * These public fields are read on every onDraw; setting them directly does not redraw, while
     * setData calls invalidate.
     */
    public PlanningEventBuilder model;
    public long start;
    public long end;
    public boolean showHours;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewEventDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows model's items between start and end (epoch ms); showHours labels the scale. */
    public final void setData(PlanningEventBuilder model, long start, long end, boolean showHours) {
        this.model = model;
        this.start = start;
        this.end = end;
        this.showHours = showHours;
        // Drawing happens later on the UI thread, not inside this call.
        invalidate();
    }

    /**
     * Scales linearly and clamps to [0, width], so items that run past the window are cut at the
     * view edges. With start 0, end 86,400,000 (one day) and width 1000, time 43,200,000 maps to
     * 500, and a time an hour before start maps to 0.
     */
    private float toX(long time, float width) {
        return (float) Math.max(0, Math.min(width, (double) (time - start) * width / (end - start)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A window with end at or before start would make the scale divide by zero or a negative
        // length, so nothing is drawn.
        if (model == null || end <= start) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // Every band is measured in text heights. With height 160: textSize 20, spanBottom 24,
        // graphTop 54, graphBottom 130, graphHeight 76.
        float textSize = height / 8;
        paint.setTextSize(textSize);
        // Bands from the top: the spans between rests, the markers, the activity graph, the scale.
        float spanBottom = textSize * 1.2f;
        float graphTop = spanBottom + textSize * 1.5f;
        float graphBottom = height - textSize * 1.5f;
        float graphHeight = graphBottom - graphTop;

        // The model lists hold plain Objects; an item of another type throws ClassCastException at
        // the cast.
        for (Object item : model.holidays) {
            ViewEventDrawer.HolidayMarker holiday = (ViewEventDrawer.HolidayMarker) item;
            // Unlike the other items, a holiday counts only when its single time lies in [start,
            // end); it fills the whole band from the spans down to the graph bottom and puts its
            // label at the left edge.
            if (holiday.time >= start && holiday.time < end) {
                paint.setColor(model.colorHoliday);
                canvas.drawRect(0, spanBottom, width, graphBottom, paint);
                paint.setColor(model.colorLegend);
                canvas.drawText(holiday.label, 2, graphTop - 2, paint);
            }
        }

        for (Object item : model.intervals) {
            ViewEventDrawer.Interval span = (ViewEventDrawer.Interval) item;
            if (span.end >= start && span.start <= end) {
                float left = toX(span.start, width);
                float right = toX(span.end, width);
                paint.setColor(model.colorSelection);
                canvas.drawRoundRect(new RectF(left, 0, right, spanBottom), spanBottom / 2, spanBottom / 2, paint);
                // formatDuration takes seconds, hence the division of the millisecond length by
                // 1000.
                String label = ActivityFormatter.formatDuration((int) ((span.end - span.start) / 1000));
                paint.setColor(model.colorLegend);
                // The duration is written centred on the span only when its text is narrower than
                // the span.
                if (paint.measureText(label) < right - left) {
                    canvas.drawText(label, (left + right - paint.measureText(label)) / 2, textSize, paint);
                }
            }
        }

        for (Object item : model.periods) {
            ViewEventDrawer.Period period = (ViewEventDrawer.Period) item;
            if (period.end < start || period.start > end) {
                continue;
            }
            // The same heights as the PDF: driving full, work 5/6, rest 2/3, availability 1/3.
            float barHeight;
            // NOCARD and any other category fall to default and are not drawn. With graphHeight 60
            // the bars are 60, 50, 40 and 20 pixels tall, all standing on graphBottom.
            switch (period.category) {
                case DRIVING:
                    paint.setColor(model.colorDriving);
                    barHeight = graphHeight;
                    break;
                case WORK:
                    paint.setColor(model.colorWork);
                    barHeight = graphHeight * 5 / 6;
                    break;
                case REST:
                    paint.setColor(model.colorRest);
                    barHeight = graphHeight * 2 / 3;
                    break;
                case AVAILABILITY:
                    paint.setColor(model.colorAvailability);
                    barHeight = graphHeight / 3;
                    break;
                default:
                    continue;
            }
            float left = toX(period.start, width);
            // Gives every period at least one pixel, so a one-second activity on a day-wide view
            // still shows.
            float right = Math.max(toX(period.end, width), left + 1);
            canvas.drawRect(left, graphBottom - barHeight, right, graphBottom, paint);
        }

        for (Object item : model.events) {
            ViewEventDrawer.Marker marker = (ViewEventDrawer.Marker) item;
            if (marker.end < start || marker.start > end) {
                continue;
            }
            float x = toX(marker.start, width);
            switch (marker.kind) {
                case HAND:
                    // The icon box is textSize * 1.5 on each side, placed from the marker's x
                    // between the span band and the top of the graph.
                    canvas.drawBitmap(model.iconHand, null, new RectF(x, spanBottom, x + textSize * 1.5f, graphTop), null);
                    break;
                case FERRY_BEGIN:
                case FERRY_END:
                    canvas.drawBitmap(model.iconFerry, null, new RectF(x, spanBottom, x + textSize * 1.5f, graphTop), null);
                    break;
                case COUNTRY:
                    paint.setColor(model.colorCountryText);
                    canvas.drawLine(x, spanBottom, x, graphBottom, paint);
                    canvas.drawText(marker.label, x + 2, graphTop - 2, paint);
                    break;
                case OUTOFSCOPE:
                case STAFF:
                    // Ranges are drawn as a line along the bottom of the graph.
                    paint.setColor(marker.kind == EventType.STAFF ? model.colorStaff : model.colorOutOfScope);
                    // Only the range markers use end; the bar is 3 pixels high from the start x to
                    // the end x.
                    canvas.drawRect(x, graphBottom - 3, toX(marker.end, width), graphBottom, paint);
                    break;
            }
        }

        // The grid is drawn last so the baseline lies over the bars.
        paint.setColor(model.colorGrid);
        canvas.drawLine(0, graphBottom, width, graphBottom, paint);
        // Whole hours in the window, rounded down; a 24-hour window gives 25 ticks, i = 0 to 24.
        int hours = (int) ((end - start) / 3600000L);
        for (int i = 0; i <= hours; i++) {
            float x = width * i / hours;
            canvas.drawLine(x, graphBottom, x, graphBottom + textSize / 2, paint);
            // Labels go on every third hour (00, 03, … 24) and only when showHours is set.
            if (showHours && i % 3 == 0) {
                String label = String.format(Locale.ENGLISH, "%02d", i);
                // Centres the label on its tick but keeps it inside [0, width - text width], so 00
                // starts at the left edge and 24 ends at the right.
                float left = Math.min(Math.max(0, x - paint.measureText(label) / 2), width - paint.measureText(label));
                canvas.drawText(label, left, height - 2, paint);
            }
        }
    }
}
