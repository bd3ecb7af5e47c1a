/*
 * Draws one page of a driver activity report onto an Android Canvas: a header with the card
 * holder's details and the date range, a run of usage rows, and a footer with version, page number
 * and the current time. The constructor sets up all paints, line heights and icon bitmaps once,
 * and every drawing method reads them. drawHeader and drawEntry take and return a vertical
 * position, so a caller stacks sections by passing each result to the next call. drawEntry also
 * takes a draw flag: with it false, the position still advances exactly as when drawing, so a
 * caller can measure rows before drawing them.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.PaintUtils;
import unnamed.ResourceUtils;
import unnamed.Assertions;
import unnamed.ActivityFormatter;
import unnamed.VersionInfo;
import unnamed.DateUtils;

public final class ActivityReportPage {
    public final Context context;

    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint smallLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint smallCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint smallRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint();

    public final ArrayList<ActivityVehicle.UsageRow> activities;

    public final String zoneId;
    public final ZonedDateTime startDate, endDate;
    public final CardData.CardHolder driverInfo;

    /**
     * Line heights are descent minus ascent; ascent is negative, so each height is the full span
     * of one text line in pixels.
     */
    public final float titleLineHeight;
    public final float bodyLineHeight;
    /**
     * Distance from the top of a body line down to its baseline, which is -ascent; drawEntry uses
     * it to size and place the icons.
     */
    public final float bodyBaseline;
    public final float labelLineHeight;
    public final float smallLineHeight;

    public final Bitmap leftIcon;
    public final Bitmap rightIcon;
    public final Rect leftIconBounds;
    public final Rect rightIconBounds;

    public ActivityReportPage(Context context, ArrayList<ActivityVehicle.UsageRow> activities,
                              ZonedDateTime startDate, ZonedDateTime endDate, CardData.CardHolder driverInfo){
        this.context = context;
        this.activities = activities;
        this.startDate = startDate;
        this.endDate = endDate;
        this.driverInfo = driverInfo;

        // Kept as the zone's id string so the header can print which time zone the report's dates
        // are in.
        this.zoneId = DateUtils.zone.getId();

        // Setup paints
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(15f);
        PaintUtils.alignAndColor(titlePaint, Paint.Align.LEFT, labelPaint, Color.BLACK);
        labelPaint.setTextSize(10f);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        bodyPaint.setTypeface(Typeface.SANS_SERIF);
        bodyPaint.setColor(Color.BLACK);
        bodyPaint.setTextSize(10f);
        bodyPaint.setTextAlign(Paint.Align.LEFT);

        centerPaint.setTypeface(Typeface.SANS_SERIF);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(10f);
        PaintUtils.alignAndColor(centerPaint, Paint.Align.CENTER, columnPaint, Color.BLACK);
        columnPaint.setTextSize(10f);
        PaintUtils.alignAndColor(columnPaint, Paint.Align.RIGHT, rightPaint, Color.BLACK);
        rightPaint.setTextSize(10f);
        rightPaint.setTextAlign(Paint.Align.RIGHT);

        smallLeftPaint.setTypeface(Typeface.SANS_SERIF);
        smallLeftPaint.setColor(Color.GRAY);
        smallLeftPaint.setTextSize(7);
        smallLeftPaint.setTextAlign(Paint.Align.LEFT);

        smallCenterPaint.setTypeface(Typeface.SANS_SERIF);
        smallCenterPaint.setColor(Color.GRAY);
        smallCenterPaint.setTextSize(7);
        smallCenterPaint.setTextAlign(Paint.Align.CENTER);

        smallRightPaint.setTypeface(Typeface.SANS_SERIF);
        smallRightPaint.setColor(Color.GRAY);
        smallRightPaint.setTextSize(7);
        smallRightPaint.setTextAlign(Paint.Align.RIGHT);

        // The metrics are read after each paint's text size is set, because the heights depend on
        // that size.
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        this.titleLineHeight = fm.descent - fm.ascent;

        fm = bodyPaint.getFontMetrics();
        this.bodyLineHeight = fm.descent - fm.ascent;
        this.bodyBaseline = -fm.ascent;

        fm = labelPaint.getFontMetrics();
        this.labelLineHeight = fm.descent - fm.ascent;

        fm = smallLeftPaint.getFontMetrics();
        this.smallLineHeight = fm.descent - fm.ascent;

        final Paint framePaint = new Paint();

        framePaint.setColor(Color.BLACK);
        framePaint.setStrokeWidth(3);
        framePaint.setStyle(Paint.Style.STROKE);

        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);

        // Each bitmap gets a bounds rectangle covering the whole image, so drawBitmap scales the
        // full icon into the destination box.
        leftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_clock_s_black);
        rightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_car_s_black);
        leftIconBounds = new Rect(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
        rightIconBounds = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
    }

    /**
     * Lays out the header from the top of the page with a 28-pixel margin and returns the y just
     * below it, where the first entry should start. Text is drawn at its baseline, so y moves down
     * one line height before each line: title at 28 + titleLineHeight, then four label lines, then
     * one body line for the date range.
     */
    public final float drawHeader(Canvas canvas, float width) {
        final float du = 28;
        float y = 0;
        y += du + this.titleLineHeight;

        canvas.drawText(driverInfo.getFullName(), du, y, titlePaint);

        y += labelLineHeight;
        final StringBuilder builder = new StringBuilder();
        ResourceUtils.appendString(context, R.string.label_driver_id, builder, " ");
        canvas.drawText(builder.append(driverInfo.cardNumber)
                        .toString(),
                du, y, labelPaint);

        y += labelLineHeight;
        canvas.drawText(Assertions.label(context, R.string.label_driver_surname, " ").append(driverInfo.surname)
                        .toString(),
                du, y, labelPaint);

        y += labelLineHeight;
        canvas.drawText(Assertions.label(context, R.string.label_date_of_birth, " ").append(CardData.formatBirthDate(driverInfo, true))
                        .toString(),
                du, y, labelPaint);

        y += labelLineHeight;
        canvas.drawText(Assertions.label(context, R.string.label_timezone, " ").append(this.zoneId)
                        .toString(),
                du, y, labelPaint);

        y += bodyLineHeight;
        // width is the content width without the left margin, so width / 2 + du is the middle of
        // the content area, where the range text is centred.
        final float x = width / 2 + du;

        canvas.drawText(Assertions.label(context, R.string.download_activity_dialog_text_range, ": ")
                        .append(DateUtils.formatDate(startDate))
                        .append(" - ")
                        .append(DateUtils.formatDate(endDate))
                        .toString(),
                 x, y, centerPaint);

        // Adds a third of a small line as a gap below the header.
        y += smallLineHeight / 3;

        return y;
    }

    /**
     * Draws the footer with its rule at y; width is the content width, so x = du + width is the
     * right edge. The version text, page number and current time sit on one baseline, aligned to
     * the left edge, the centre and the right edge.
     */
    public final void drawFooter(Canvas canvas, float y, float width, int page) {
        final float du = 28;
        float x = du + width;

        // Draw the footer
        canvas.drawLine(du, y, x, y, linePaint);

        // Moves to a baseline 4 pixels plus one small line height below the rule, so the text
        // clears it.
        y += 4 + smallLineHeight;
        canvas.drawText("Powered by ExampleSoft (" + VersionInfo.getVersionName(context) + ")", 28, y, smallLeftPaint);
        canvas.drawText(context.getString(R.string.label_page_number) + " " + page, width / 2 + du, y, smallCenterPaint);
        canvas.drawText(DateUtils.formatDateTime(ZonedDateTime.now(DateUtils.zone)), x, y, smallRightPaint);
    }

    /**
     * Advances y by one entry's height and returns it, drawing only when draw is true. Columns
     * start at x = 28, x4 = 98 and x12 = 178. A header row adds 15 + bodyLineHeight + 3 and draws
     * a rule above and below the session title; a content row adds bodyLineHeight; any other type
     * returns y unchanged.
     */
    public final float drawEntry(Canvas canvas, boolean draw, float y, float width, ActivityVehicle.UsageRow activityData) {
        final float du = 28;
        float x   = du;
        float x4  = x   + 70;
        float x12 = x4  + 80;

        final ActivityVehicle.PeriodType item = activityData.type;
        final float baseline = bodyBaseline;

        final int odometerEnd = activityData.odometerEnd;
        final int odometerBegin = activityData.odometerBegin;
        final float line = bodyLineHeight;
        final Paint activityDataPaint = bodyPaint;
        final Paint columnAlignedPaint = columnPaint;
        final Paint r = rightPaint;

        switch(item) {
            case UsageHeader: y += 15; if(draw) canvas.drawLine(x, y, width + du, y, linePaint); y += line; if(draw) canvas.drawText(activityData.sessionTitle, x, y, activityDataPaint); y += 3; if(draw) canvas.drawLine(x, y, width + du, y, linePaint); break;
            case UsageContent:
                y += line;
                if(draw) canvas.drawText(activityData.vehicleName, x, y, activityDataPaint);

                x = x4;
                // Each icon fills a square of side baseline - 2 whose bottom is the text baseline
                // and whose top is 2 pixels below the top of the line; for example, with baseline
                // 9 and y 100, the box runs from 93 to 100.
                if(activityData.drivingCount > 0) {
                    final RectF dst = new RectF(x, y - baseline + 2, x + baseline - 2, y);
                    if(draw) canvas.drawBitmap(leftIcon, leftIconBounds, dst, null);
                }
                // The second icon sits right after the first one
                x = x4 + baseline;
                if(activityData.restCount > 0) {
                    final RectF dst = new RectF(x, y - baseline + 2, x + baseline - 2, y);
                    if(draw) canvas.drawBitmap(rightIcon, rightIconBounds, dst, null);
                }

                // Locale.ENGLISH keeps the odometer digits in ASCII whatever the device locale is;
                // the two readings sit 50 pixels apart, starting at x12.
                if(draw) canvas.drawText(String.format(Locale.ENGLISH, "%d", odometerBegin),       x12, y, columnAlignedPaint);
                if(draw) canvas.drawText(String.format(Locale.ENGLISH, "%d", odometerEnd),       x12 + 50, y, columnAlignedPaint);

                if(!activityData.marked) {
                    if (draw) canvas.drawText(ActivityFormatter.formatDistanceDiff(odometerBegin, odometerEnd).concat(ActivityFormatter.unitSuffix), x12 + 100, y, columnAlignedPaint);
                } else {
                    if (draw) canvas.drawText(ActivityFormatter.formatDistanceDiff(odometerBegin, odometerEnd).concat(ActivityFormatter.unitSuffix), x12 + 100, y,  r);
                    if (draw) canvas.drawText("*", x12 + 100, y - 2, activityDataPaint);
                }
                break;
            default:
                break;
        }

        return y;
    }


}
