/*
 * Lays out a worktime report on an Android Canvas as a header block, one row at a time through
 * drawRecord, and a footer per page. The constructor first scans the row list; when it finds rows
 * of kind 7 or 8 it appends a heading row and a summary row that adds up every such row passing
 * the DateUtils.overlaps check against the report range. It then sets up the paints, line heights
 * and icon bitmaps that all the draw methods share. Each draw method takes a top y and the content
 * width x, and drawHeader and drawRecord return the y for the next call, so a caller stacks the
 * parts by passing each result on. drawRecord moves y the same way whether or not it draws, so a
 * call with first set to false measures a row without painting it.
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

import eu.selvebex.drivercardreader_common.CardData.CardHolder;
import eu.selvebex.drivercardreader_common.WorktimeModel.ReportRow;
import eu.selvebex.drivercardreader_common.WorktimeModel.RowEntry;
import eu.selvebex.drivercardreader_common.WorktimeModel.RowKind;
import eu.selvebex.drivercardreader_common.WorktimeModel.RowPeriod;
import unnamed.ActivityFormatter;
import unnamed.Assertions;
import unnamed.DateUtils;
import unnamed.EntryFormatter;
import unnamed.PaintUtils;
import unnamed.ResourceUtils;

public final class WorktimePdfRenderer
{
    /**
     * Vertical padding added below a label line before its closing grid line; the footer also uses
     * it, placing its text LINE_PAD + 1 below the rule.
     */
    private static final float LINE_PAD = 3;
    /**
     * Left margin: every horizontal position in the draw methods is offset from X, and a
     * full-width line runs from X to X plus the content width passed in.
     */
    private static final float X = 28;
    /**
     * Top margin; drawHeader puts the title baseline one title line height below it.
     */
    private static final float Y = 28;

    public final Context context;
    /**
     * When set, availability time is added into the total lines and its icon joins the sum;
     * showFourth adds a rest quantity and one more icon in the same way.
     */
    public final boolean showExtended;
    public final boolean showFourth;
    /**
     * Rows of kind 2 are drawn only when this is set and compact is not.
     */
    public final boolean hasExtraData;
    /**
     * Adds a second, greyed line after each value line that shows the fields ending in 2, which
     * also adds to the height drawRecord returns.
     */
    public final boolean showDetails;
    /**
     * When set, drawRecord skips rows of kinds 2 to 6, so they take no height.
     */
    public final boolean compact;
    public final ZonedDateTime startTime;
    public final ZonedDateTime endTime;
    public final CardHolder driver;
    public final String zoneId;
    /**
     * The same list the caller passed in; the constructor may append two rows to it, so the
     * caller's list grows too.
     */
    public final ArrayList<ReportRow> records;

    public final Paint fillPaint = new Paint();
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint greyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint footerCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint footerRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An alpha of 100 out of 255 makes icons drawn with this paint see-through; the detail lines
     * use it to dim their icons next to the grey text.
     */
    public final Paint alphaPaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint dividerPaint = new Paint();

    /**
     * Each line height is the descent minus the ascent of its paint's font metrics; the ascent is
     * negative, so the result is the full height of one text line.
     */
    public final float titleLineHeight;
    public final float textLineHeight;
    /**
     * Distance from the top of a text line to its baseline, taken from textPaint. Icons are drawn
     * into a square whose bottom sits on the text baseline and whose side is baseline - 2, so they
     * scale with the text size.
     */
    public final float baseline;
    public final float infoLineHeight;
    public final float footerLineHeight;

    /**
     * Decoded once in the constructor and reused for every row drawn.
     */
    public final Bitmap firstIcon;
    public final Bitmap secondIcon;
    public final Bitmap thirdIcon;
    public final Bitmap fourthIcon;
    public final Bitmap fifthIcon;
    public final Bitmap sixthIcon;
    public final Bitmap plusIcon;
    public final Bitmap slashIcon;
    public final Bitmap colonIcon;

    /**
     * Each bounds rectangle covers its whole bitmap, so drawBitmap scales the full image into the
     * target square.
     */
    public final Rect firstBounds;
    public final Rect secondBounds;
    public final Rect thirdBounds;
    public final Rect fourthBounds;
    public final Rect fifthBounds;
    public final Rect sixthBounds;
    public final Rect plusBounds;
    public final Rect slashBounds;
    public final Rect colonBounds;

    /**
     * The constructor may append rows to records, so it has to run after the list is complete and
     * before any row is drawn.
     */
    public
    WorktimePdfRenderer(
        final Context context,
        final ArrayList<ReportRow> records,
        final boolean showExtended,
        final boolean showFourth,
        final boolean hasExtraData,
        final boolean showDetails,
        final boolean compact,
        final ZonedDateTime startTime,
        final ZonedDateTime endTime,
        final CardHolder driver)
    {
        this.context = context;
        this.records = records;
        this.showExtended = showExtended;
        this.showFourth = showFourth;
        this.hasExtraData = hasExtraData;
        this.showDetails = showDetails;
        this.compact = compact;
        this.startTime = startTime;
        this.endTime = endTime;
        this.driver = driver;

        // Template for the summary: the period and the entry list come from the first row of kind
        // 7 or 8 in list order, and later rows of those kinds do not replace them.
        RowPeriod weekPeriod = null;
        ArrayList<RowEntry> weekEntries = null;

        // This first pass only finds the template; nothing is summed yet.
        for (final ReportRow row: records)
        {
            final RowKind type = row.kind;
            final ArrayList<RowEntry> entries = row.entries;
            final RowPeriod period = row.period;

            // rows of kinds 7 and 8 are summed into the week summary
            switch (type.ordinal())
            {
                case 7:
                case 8:
                {
                    if (weekPeriod == null)
                        weekPeriod = period;

                    // Once an entry list is held, later matching rows are skipped, so only the
                    // first such row decides the names and order of the summary's entries.
                    if (weekEntries != null)
                        break;

                    weekEntries = entries;
                    break;
                }
            }
        }

        // When no row has kind 7 or 8, the list is left unchanged and no summary is added.
        if (weekPeriod != null && weekEntries != null)
        {
            // The heading row carries the localized group caption and no period; both new rows
            // take startTime as their start.
            final ReportRow header = new ReportRow(RowKind.WeekHeader, RowPeriod.Not, startTime);
            header.label = this.context.getString(R.string.recordGroup);

            // noDivider stops drawRecord from drawing a divider above this row, and the empty
            // label leaves the label column blank.
            final ReportRow summary = new ReportRow(RowKind.WeekSummary, weekPeriod, startTime);
            summary.label = "";
            summary.noDivider = true;

            // Copies the name and type of each template entry with zero hours, so the sums by
            // index below start from zero and not from the template row's own hours.
            for (int i = 0, size = weekEntries.size(); i < size; ++i)
            {
                final RowEntry entry = weekEntries.get(i);
                summary.entries.add(new RowEntry(entry.name, entry.type, 0.0));
            }

            // Second pass over the whole list: rows for which DateUtils.overlaps returns false
            // against startTime and endTime add nothing, even the row that gave the template.
            for (final ReportRow row: records)
            {
                final ZonedDateTime start = row.start;
                final ZonedDateTime end = row.end;

                if (!DateUtils.overlaps(start, end, startTime, this.endTime))
                    continue;

                final RowKind type = row.kind;

                // Rows are chosen by enum ordinal, not by constant, so reordering the RowKind
                // constants changes which rows are summed here and how drawRecord lays them out.
                switch (type.ordinal())
                {
                    case 7:
                    case 8:
                    {
                        final ArrayList<RowEntry> entries = row.entries;

                        // Durations, distance, extra and the counters are added field by field.
                        summary.driveTime += row.driveTime;
                        summary.workTime += row.workTime;
                        summary.availTime += row.availTime;
                        summary.restTime += row.restTime;
                        summary.restLimit += row.restLimit;
                        summary.driveTime2 += row.driveTime2;
                        summary.workTime2 += row.workTime2;
                        summary.availTime2 += row.availTime2;
                        summary.restTime2 += row.restTime2;
                        // The flags are combined with OR, so the summary is marked when any summed
                        // row has manual or unknown data.
                        summary.hasManual |= row.hasManual;
                        summary.hasUnknown |= row.hasUnknown;
                        summary.distance += row.distance;
                        summary.extra += row.extra;
                        summary.driveCount += row.driveCount;
                        summary.workCount += row.workCount;
                        summary.restCount += row.restCount;
                        summary.shiftCount += row.shiftCount;

                        // Hours are added by position, which assumes each row's entries follow the
                        // template's order; a row with more entries than the template makes
                        // summary.entries.get(i) throw IndexOutOfBoundsException, and a row with
                        // fewer leaves the remaining sums alone.
                        for (int i = 0; i < entries.size(); ++i)
                            summary.entries.get(i).hours += entries.get(i).hours;

                        break;
                    }
                }
            }

            // The two new rows go after all existing rows, so they are drawn last; calling the
            // constructor again on the same list appends another pair.
            records.add(header);
            records.add(summary);
        }

        // The zone id is read once here and printed in the header.
        this.zoneId = DateUtils.zone.getId();

        // All text paints set here use the default sans-serif face; the title is made bold.
        final Typeface font = Typeface.SANS_SERIF;

        titlePaint.setTypeface(Typeface.create(font, Typeface.BOLD));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(15f);

        PaintUtils.alignAndColor(titlePaint, Paint.Align.LEFT, infoPaint, Color.BLACK);
        infoPaint.setTextSize(10f);
        infoPaint.setTextAlign(Paint.Align.LEFT);

        textPaint.setTypeface(font);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10f);
        textPaint.setTextAlign(Paint.Align.LEFT);

        greyTextPaint.setTypeface(font);
        greyTextPaint.setColor(Color.GRAY);
        greyTextPaint.setTextSize(10f);
        greyTextPaint.setTextAlign(Paint.Align.LEFT);

        centerTextPaint.setTypeface(font);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(10f);

        PaintUtils.alignAndColor(centerTextPaint, Paint.Align.CENTER, valuePaint, Color.BLACK);
        valuePaint.setTextSize(10f);

        PaintUtils.alignAndColor(valuePaint, Paint.Align.RIGHT, alertPaint, Color.BLACK);
        alertPaint.setTextSize(10f);
        alertPaint.setTextAlign(Paint.Align.RIGHT);

        footerPaint.setTypeface(font);
        footerPaint.setColor(Color.GRAY);
        footerPaint.setTextSize(7f);
        footerPaint.setTextAlign(Paint.Align.LEFT);

        footerCenterPaint.setTypeface(font);
        footerCenterPaint.setColor(Color.GRAY);
        footerCenterPaint.setTextSize(7f);
        footerCenterPaint.setTextAlign(Paint.Align.CENTER);

        footerRightPaint.setTypeface(font);
        footerRightPaint.setColor(Color.GRAY);
        footerRightPaint.setTextSize(7f);
        footerRightPaint.setTextAlign(Paint.Align.RIGHT);

        // Heights are read after the text sizes are set, because font metrics depend on the size;
        // moving these lines above the setTextSize calls would give wrong heights.
        Paint.FontMetrics metrics = this.titlePaint.getFontMetrics();
        titleLineHeight = metrics.descent - metrics.ascent;

        metrics = textPaint.getFontMetrics();
        textLineHeight = metrics.descent - metrics.ascent;
        // For example, an ascent of -9.3 gives a baseline of 9.3, so each icon square is 7.3 units
        // wide and runs from dy - 7.3 down to dy.
        baseline = (0 - metrics.ascent);

        metrics = infoPaint.getFontMetrics();
        infoLineHeight = metrics.descent - metrics.ascent;

        metrics = footerPaint.getFontMetrics();
        footerLineHeight = metrics.descent - metrics.ascent;

        {
            final Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
        }

        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.LTGRAY);

        alphaPaint.setAlpha(100);

        // decodeResource returns null for a resource it cannot decode, and the bounds lines below
        // would then throw a NullPointerException, so construction fails instead of yielding a
        // renderer with a missing icon.
        firstIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.work);
        secondIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.availability);
        thirdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.break_small);
        fourthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.driving_small);
        fifthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.rest);
        sixthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.calendar);
        plusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.plus);
        slashIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.slash);
        colonIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.colon);

        firstBounds = new Rect(0, 0, firstIcon.getWidth(), firstIcon.getHeight());
        secondBounds = new Rect(0, 0, secondIcon.getWidth(), secondIcon.getHeight());
        thirdBounds = new Rect(0, 0, thirdIcon.getWidth(), thirdIcon.getHeight());
        fourthBounds = new Rect(0, 0, fourthIcon.getWidth(), fourthIcon.getHeight());
        fifthBounds = new Rect(0, 0, fifthIcon.getWidth(), fifthIcon.getHeight());
        sixthBounds = new Rect(0, 0, sixthIcon.getWidth(), sixthIcon.getHeight());
        plusBounds = new Rect(0, 0, plusIcon.getWidth(), plusIcon.getHeight());
        slashBounds = new Rect(0, 0, slashIcon.getWidth(), slashIcon.getHeight());
        colonBounds = new Rect(0, 0, colonIcon.getWidth(), colonIcon.getHeight());
    }

    /**
     * Draws the header block from the top margin down and returns the y below it, where rows can
     * start. x is the content width, and the range line is centred at x / 2 + X.
     */
    public final float
    drawHeader(final Canvas canvas, final float x)
    {
        // Each line moves y by one info line height after it is drawn, so the baselines are
        // infoLineHeight apart.
        float y = Y + titleLineHeight;
        canvas.drawText(driver.surname, X, y, titlePaint);
        y += infoLineHeight;

        String text;
        {
            final StringBuilder builder = new StringBuilder();
            ResourceUtils.appendString(context, R.string.caption_driver, builder, " ");
            text = builder.append(driver.cardNumber).toString();
        }
        canvas.drawText(text, X, y, infoPaint);
        y += infoLineHeight;

        text = Assertions.label(context, R.string.caption_issuing, " ").append(driver.firstName).toString();
        canvas.drawText(text, X, y, infoPaint);
        y += infoLineHeight;

        // tight is passed to CardData.formatExpiry and is true for every call here.
        boolean tight = true;
        text = Assertions.label(context, R.string.caption_expires, " ").append(CardData.formatExpiry(driver, tight)).toString();
        canvas.drawText(text, X, y, infoPaint);
        y += infoLineHeight;

        text = Assertions.label(context, R.string.caption_timezone, " ").append(zoneId).toString();
        canvas.drawText(text, X, y, infoPaint);
        y += textLineHeight;

        text = Assertions.label(context, R.string.caption_range, ": ").append(DateUtils.formatDate(startTime)).append(" - ").append(DateUtils.formatDate(endTime)).toString();
        // centerTextPaint is centre-aligned, so the range text is centred on the middle of the
        // area between X and x + X.
        canvas.drawText(text, x / 2 + X, y, centerTextPaint);
        // A third of a footer line is left as a gap below the range line before y is returned.
        y += footerLineHeight / 3;

        return y;
    }

    /**
     * Draws a full-width rule at y, then one footer line under it, with left, centred and
     * right-aligned text placed at X, at the content midpoint and at the right edge x + X. It
     * returns nothing; the text baseline lies footerLineHeight + LINE_PAD + 1 below y.
     */
    public final void
    drawFooter(final Canvas canvas, final float y, final float x, final int page)
    {
        canvas.drawLine(X, y, x + X, y, gridPaint);

        // Worked example: with a footer line height of 8, the baseline is 8 + 3 + 1 = 12 units
        // below the rule.
        final float baseLine = footerLineHeight + (LINE_PAD + 1) + y;
        canvas.drawText("Powered by SelvebexTeam", X, baseLine, footerPaint);
        // The page number is the caller's count, appended after the localized caption.
        canvas.drawText(context.getString(R.string.pageNumber) + " " + page, x / 2 + X, baseLine, footerCenterPaint);

        // The time is read on each call in DateUtils.zone, so pages drawn at different moments can
        // show different times.
        final String date = DateUtils.formatDateTime(ZonedDateTime.now(DateUtils.zone));
        canvas.drawText(date, x + X, baseLine, footerRightPaint);
    }

    /**
     * Draws one report row from y and returns the y where the next row starts. Every branch moves
     * dy the same way whether first is true or false but draws only when first is true, so a call
     * with first false measures the row's height without painting.
     */
    @SuppressWarnings("StringConcatenationInsideStringBufferAppend")
    public final float
    drawRecord(final Canvas canvas, final boolean first, final float y, final float x, final ReportRow row)
    {
        final RowKind type = row.kind;
        final RowPeriod period = row.period;

        // Running position: each line adds its height to dy before drawing, so text sits on its
        // baseline at the new dy.
        float dy = y;
        // horizontal offset of the running icon sequence in the total lines
        float dx = 0;

        // The cases cover ordinals 0 to 8; any other ordinal goes to default and adds no height.
        switch (type.ordinal())
        {
            case 0:
            case 1:
            {
                // Kinds 0 and 1 are a band: a 15-unit gap, then a light grey fill one text line
                // plus LINE_PAD tall, with grid lines along its top and bottom edges.
                dy += 15;

                if (first)
                    canvas.drawRect(X, dy, x + X, dy + textLineHeight + LINE_PAD, fillPaint);

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                dy += textLineHeight;

                if (first)
                    canvas.drawText(row.label, X, dy, textPaint);

                dy += LINE_PAD;

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                break;
            }

            case 2:
            {
                // Kind 2 is hidden in compact mode and when there is no extra data; breaking here
                // returns y unchanged, so the row takes no space.
                if (compact || !hasExtraData)
                    break;

                dy += 15;

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                dy += textLineHeight;

                if (first)
                    canvas.drawText(row.label, X, dy, textPaint);

                dy += LINE_PAD;

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                dy += textLineHeight;

                // The second line of kind 2 shows the icon in every case, but the count text at 40
                // only when row.count is above 60; at 60 or below the line stays empty yet its
                // height is still added.
                if (first)
                    canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(X, dy - baseline + 2, X + baseline - 2, dy), null);

                if (first && row.count > 60)
                {
                    final StringBuilder builder = new StringBuilder();
                    ResourceUtils.appendValue(row.count, builder, " (");
                    canvas.drawText(PaintUtils.appendAndBuild(row.countText, builder, ")"), 40, dy, textPaint);
                }

                break;
            }

            case 3:
            {
                // Kind 3 draws only a labelled band between two grid lines, 15 units below the
                // previous row; compact mode skips it.
                if (compact)
                    break;

                dy += 15;

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                dy += textLineHeight;

                if (first)
                    canvas.drawText(row.label, X, dy, textPaint);

                dy += LINE_PAD;

                if (first)
                    canvas.drawLine(X, dy, x + X, dy, gridPaint);

                break;
            }

            case 4:
            {
                if (compact)
                    break;

                // Kind 4 uses fixed columns, each value 12 units right of its icon: 86 and 98 for
                // drive time, 144 and 156 for work, 202 and 214 for availability. The rest column
                // has an icon at 260, a slash at 269 and another icon at 275, then the rest value
                // at 288, a slash at 315 and the limit at 321.
                dy += textLineHeight;

                if (first)
                    canvas.drawBitmap(sixthIcon, sixthBounds, new RectF(X, dy - baseline + 2, X + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(firstIcon, firstBounds, new RectF(86, dy - baseline + 2, 86 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(secondIcon, secondBounds, new RectF(144, dy - baseline + 2, 144 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(202, dy - baseline + 2, 202 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(260, dy - baseline + 2, 260 + baseline - 2, dy), null);

                if (first)
                    canvas.drawText("/", 269, dy, textPaint);

                if (first)
                    canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(275, dy - baseline + 2, 275 + baseline - 2, dy), null);

                // The label starts at 40, just right of the icon square drawn at X.
                if (first)
                    canvas.drawText(row.label, 40, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.driveTime), 98, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.workTime), 156, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.availTime), 214, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.restTime), 288, dy, textPaint);

                if (first)
                    canvas.drawText("/", 315, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.restLimit), 321, dy, textPaint);

                // Distance is right-aligned at 432. When the row has manual or unknown data,
                // alertPaint is used and a star is drawn 2 units above the baseline, left-aligned
                // at 432 so it follows the number.
                if (first)
                {
                    if (!row.hasManual && !row.hasUnknown)
                        canvas.drawText(ActivityFormatter.formatDistance(row.distance), 432, dy, valuePaint);
                    else
                    {
                        canvas.drawText(ActivityFormatter.formatDistance(row.distance), 432, dy, alertPaint);
                        canvas.drawText("*", 432, dy - 2, textPaint);
                    }
                }

                // With showDetails, a second line repeats the columns with the fields ending in 2,
                // in grey text with dimmed icons; its rest column shows restTime2 at 272 and no
                // limit.
                if (showDetails)
                {
                    dy += textLineHeight;

                    if (first)
                        canvas.drawBitmap(firstIcon, firstBounds, new RectF(86, dy - baseline + 2, 86 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(secondIcon, secondBounds, new RectF(144, dy - baseline + 2, 144 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(202, dy - baseline + 2, 202 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(260, dy - baseline + 2, 260 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.driveTime2), 98, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.workTime2), 156, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.availTime2), 214, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restTime2), 272, dy, greyTextPaint);
                }

                // Next comes the total line, one text line lower.
                dy += textLineHeight;

                // The total always holds drive and work time; showExtended adds availTime and
                // showFourth adds restLimit. For example driveTime 300, workTime 120, availTime 60
                // and restLimit 30 give 420 with both flags off, 480 with showExtended only, and
                // 510 with both on.
                int time = row.driveTime + row.workTime;
                if (showExtended)
                    time += row.availTime;

                if (showFourth)
                    time += row.restLimit;

                // The detail total follows the same flags, but showFourth adds restTime2.
                int time2 = row.driveTime2 + row.workTime2;
                if (showExtended)
                    time2 += row.availTime2;

                if (showFourth)
                    time2 += row.restTime2;

                // dx moves only when drawing, so it stays 0 in a measuring call; it sets positions
                // only and never changes dy.
                if (first)
                    dx = 58;

                // Each icon is followed by a plus sign placed 3 units past the right edge of the
                // icon square, and dx then steps 22 units to the next icon. With both flags on,
                // the icons land at X + 58, X + 80, X + 102 and X + 124, the equals sign follows
                // the last one and the total is drawn at X + 146; with both off the total is at X
                // + 102.
                if (first)
                    canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), null);

                if (first)
                    canvas.drawText("+", X + dx + 1 + baseline, dy, textPaint);

                dx += first ? 22 : 0;

                if (first)
                    canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), null);

                if (showExtended)
                {
                    if (first)
                        canvas.drawText("+", X + dx + 1 + baseline, dy, textPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), null);
                }

                if (showFourth)
                {
                    if (first)
                        canvas.drawText("+", X + dx + 1 + baseline, dy, textPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), null);
                }

                if (first)
                    canvas.drawText("=", X + dx + 1 + baseline, dy, textPaint);

                dx += first ? 22 : 0;
                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(time), X + dx, dy, textPaint);

                // The grey detail total starts again at dx 58, so its icons line up under those of
                // the main total.
                if (showDetails)
                {
                    dy += textLineHeight;

                    if (first)
                        dx = 58;

                    if (first)
                        canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawText("+", X + dx + 1 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), alphaPaint);

                    if (showExtended)
                    {
                        if (first)
                            canvas.drawText("+", X + dx + 1 + baseline, dy, greyTextPaint);

                        dx += first ? 22 : 0;
                        if (first)
                            canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), alphaPaint);
                    }

                    if (showFourth)
                    {
                        if (first)
                            canvas.drawText("+", X + dx + 1 + baseline, dy, greyTextPaint);

                        dx += first ? 22 : 0;
                        if (first)
                            canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(X + dx, dy - baseline + 2, X + dx + baseline - 2, dy), alphaPaint);
                    }

                    if (first)
                        canvas.drawText("=", X + dx + 1 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(time2), X + dx, dy, greyTextPaint);
                }

                break;
            }

            case 5:
            case 6:
            {
                // Kinds 5 and 6 repeat the four-value layout of kind 4 further left, with icons at
                // 51, 109, 167 and 225, values 12 units to their right and the label at X, but no
                // rest slash and no total line.
                if (compact)
                    break;

                dy += textLineHeight;

                if (first)
                    canvas.drawBitmap(firstIcon, firstBounds, new RectF(51, dy - baseline + 2, 51 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(secondIcon, secondBounds, new RectF(109, dy - baseline + 2, 109 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(167, dy - baseline + 2, 167 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(225, dy - baseline + 2, 225 + baseline - 2, dy), null);

                if (first)
                    canvas.drawText(row.label, X, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.driveTime), 63, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.workTime), 121, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.availTime), 179, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.restLimit), 237, dy, textPaint);

                // Distance is right-aligned at 339, with the same alert paint and star when manual
                // or unknown data is present.
                if (first)
                {
                    if (!row.hasManual && !row.hasUnknown)
                        canvas.drawText(ActivityFormatter.formatDistance(row.distance), 339, dy, valuePaint);
                    else
                    {
                        canvas.drawText(ActivityFormatter.formatDistance(row.distance), 339, dy, alertPaint);
                        canvas.drawText("*", 339, dy - 2, textPaint);
                    }
                }

                if (showDetails)
                {
                    dy += textLineHeight;

                    if (first)
                        canvas.drawBitmap(firstIcon, firstBounds, new RectF(51, dy - baseline + 2, 51 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(secondIcon, secondBounds, new RectF(109, dy - baseline + 2, 109 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(167, dy - baseline + 2, 167 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(225, dy - baseline + 2, 225 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.driveTime2), 63, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.workTime2), 121, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.availTime2), 179, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restTime2), 237, dy, greyTextPaint);
                }

                break;
            }

            case 7:
            case 8:
            {
                // Shift rows are indented 35 units and start one text line lower than other rows
                // of kinds 7 and 8.
                final float indent;

                if (period.equals(RowPeriod.Shift))
                    indent = 35;
                else
                    indent = 0;

                dy += LINE_PAD;

                if (period.equals(RowPeriod.Shift))
                    dy += textLineHeight;

                // The divider is drawn at the top of the row unless noDivider is set, as it is on
                // the summary row built in the constructor.
                if (!row.noDivider && first)
                    canvas.drawLine(X, dy, x + X, dy, dividerPaint);

                dy += textLineHeight;

                // Columns here are measured from X + indent so they line up with other kinds: a
                // shift row's drive icon lands at 28 + 35 + 23 = 86 and its value at 98, as in
                // kind 4, while a non-shift row puts them at 51 and 63, as in kinds 5 and 6.
                if (first)
                    canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + indent + 23, dy - baseline + 2, X + indent + 23 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + indent + 81, dy - baseline + 2, X + indent + 81 + baseline - 2, dy), null);

                if (first)
                    canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + indent + 139, dy - baseline + 2, X + indent + 139 + baseline - 2, dy), null);

                // Shift rows show an icon, a slash and a second icon in this slot; other rows show
                // only the second one.
                if (period.equals(RowPeriod.Shift))
                {
                    if (first)
                        canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(X + indent + 197, dy - baseline + 2, X + indent + 197 + baseline - 2, dy), null);

                    if (first)
                        canvas.drawText("/", X + indent + 206, dy, textPaint);

                    if (first)
                        canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(X + indent + 212, dy - baseline + 2, X + indent + 212 + baseline - 2, dy), null);
                } else
                {
                    if (first)
                        canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(X + indent + 197, dy - baseline + 2, X + indent + 197 + baseline - 2, dy), null);
                }

                if (first)
                    canvas.drawText(row.label, X, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.driveTime), X + indent + 35, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.workTime), X + indent + 93, dy, textPaint);

                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(row.availTime), X + indent + 151, dy, textPaint);

                // Shift rows print rest time and limit with a slash between them; other rows print
                // only the limit at X + indent + 209.
                if (period.equals(RowPeriod.Shift))
                {
                    // When restTime is 360000 or more, the slash and the limit move 6 units right;
                    // below that they sit at 252 and 258.
                    final int offset = row.restTime < 360000 ? 0 : 6;

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restTime), X + indent + 225, dy, textPaint);

                    if (first)
                        canvas.drawText("/", X + indent + 252 + offset, dy, textPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restLimit), X + indent + 258 + offset, dy, textPaint);
                } else
                {
                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restLimit), X + indent + 209, dy, textPaint);
                }

                // Distance goes to X + indent + 369 for shift rows and X + indent + 311 otherwise,
                // which gives 432 and 339, the same right edges that kinds 4 and 5/6 use.
                if (first)
                {
                    if (!row.hasManual && !row.hasUnknown)
                    {
                        if (period.equals(RowPeriod.Shift))
                            canvas.drawText(ActivityFormatter.formatDistance(row.distance), X + indent + 369, dy, valuePaint);
                        else
                            canvas.drawText(ActivityFormatter.formatDistance(row.distance), X + indent + 311, dy, valuePaint);
                    }
                    else
                    {
                        if (period.equals(RowPeriod.Shift))
                        {
                            canvas.drawText(ActivityFormatter.formatDistance(row.distance), X + indent + 369, dy, alertPaint);
                            canvas.drawText("*", X + indent + 369, dy - 2, textPaint);
                        }
                        else
                        {
                            canvas.drawText(ActivityFormatter.formatDistance(row.distance), X + indent + 311, dy, alertPaint);
                            canvas.drawText("*", X + indent + 311, dy - 2, textPaint);
                        }
                    }
                }

                // In this detail line restTime2 sits at X + indent + 209 whether or not the row is
                // a shift.
                if (showDetails)
                {
                    dy += textLineHeight;

                    if (first)
                        canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + indent + 23, dy - baseline + 2, X + indent + 23 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + indent + 81, dy - baseline + 2, X + indent + 81 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + indent + 139, dy - baseline + 2, X + indent + 139 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(X + indent + 197, dy - baseline + 2, X + indent + 197 + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.driveTime2), X + indent + 35, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.workTime2), X + indent + 93, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.availTime2), X + indent + 151, dy, greyTextPaint);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.restTime2), X + indent + 209, dy, greyTextPaint);
                }

                dy += textLineHeight;

                // The same sum rules as kind 4: the rest values are held in locals and added only
                // when showFourth is set.
                int time = row.driveTime + row.workTime;

                if (showExtended)
                    time += row.availTime;

                {
                    final int rest = row.restLimit;
                    if (showFourth)
                        time += rest;
                }

                int time2 = row.driveTime2 + row.workTime2;

                if (showExtended)
                    time2 += row.availTime2;

                {
                    final int rest = row.restTime2;
                    if (showFourth)
                        time2 += rest;
                }

                // The total line starts at dx 23 from X + indent, under the drive icon at 86 for
                // shift rows and at 51 otherwise, and steps 22 units per icon as in kind 4.
                if (first)
                    dx = 23;

                if (first)
                    canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);

                if (first)
                    canvas.drawText("+", X + indent + dx + 1 + baseline, dy, textPaint);

                dx += first ? 22 : 0;

                if (first)
                    canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);

                if (showExtended)
                {
                    if (first)
                        canvas.drawText("+", X + indent + dx + 1 + baseline, dy, textPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);
                }

                if (showFourth)
                {
                    if (first)
                        canvas.drawText("+", X + indent + dx + 1 + baseline, dy, textPaint);

                    dx += first ? 22 : 0;
                    if (first)
                        canvas.drawBitmap(fourthIcon, fourthBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);
                }

                if (first)
                    canvas.drawText("=", X + indent + dx + 1 + baseline, dy, textPaint);

                dx += first ? 22 : 0;
                if (first)
                    canvas.drawText(ActivityFormatter.formatDuration(time), X + indent + dx, dy, textPaint);

                if (showDetails)
                {
                    dy += textLineHeight;

                    if (first)
                        dx = 23;

                    if (first)
                        canvas.drawBitmap(firstIcon, firstBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), alphaPaint);

                    if (first)
                        canvas.drawText("+", X + indent + dx + 1 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;

                    if (first)
                        canvas.drawBitmap(secondIcon, secondBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), alphaPaint);

                    if (showExtended)
                    {
                        if (first)
                            canvas.drawText("+", X + indent + dx + 1 + baseline, dy, greyTextPaint);

                        dx += first ? 22 : 0;
                        if (first)
                            canvas.drawBitmap(thirdIcon, thirdBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), alphaPaint);
                    }

                    if (showFourth)
                    {
                        if (first)
                            canvas.drawText("+", X + indent + dx + 1 + baseline, dy, greyTextPaint);

                        dx += first ? 22 : 0;
                        if (first)
                            canvas.drawBitmap(fifthIcon, fifthBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), alphaPaint);
                    }

                    if (first)
                        canvas.drawText("=", X + indent + dx + 1 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(time2), X + indent + dx, dy, greyTextPaint);
                }

                // Shift rows add more lines: one with the sixth icon and row.extra as a duration,
                // one with the counters, and one for each entry.
                if (period.equals(RowPeriod.Shift))
                {
                    dy += textLineHeight;

                    if (first)
                        canvas.drawBitmap(sixthIcon, sixthBounds, new RectF(X + indent + 23, dy - baseline + 2, X + indent + 23 + baseline - 2, dy), null);

                    if (first)
                        canvas.drawText(ActivityFormatter.formatDuration(row.extra), X + indent + 35, dy, textPaint);

                    // Counters are joined with slashes, and workCount is included only with
                    // showDetails. For example counts 3, 2, 1 and 1 give "3/2/1/1" with details
                    // and "3/1/1" without.
                    String driveText = String.valueOf(row.driveCount);

                    if (showDetails)
                        driveText += "/" + row.workCount;

                    driveText += "/" + row.restCount;
                    driveText += "/" + row.shiftCount;

                    dy += textLineHeight;

                    if (first)
                        dx = 23;

                    // Icons are 22 units apart with grey slashes between them, and a dimmed second
                    // plus icon is added only with showDetails, so there is one icon for each
                    // number in driveText.
                    if (first)
                        canvas.drawBitmap(plusIcon, plusBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);

                    if (showDetails)
                    {
                        if (first)
                            canvas.drawText("/", X + indent + dx + 3 + baseline, dy, greyTextPaint);

                        dx += first ? 22 : 0;

                        if (first)
                            canvas.drawBitmap(plusIcon, plusBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), alphaPaint);
                    }

                    if (first)
                        canvas.drawText("/", X + indent + dx + 3 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;

                    if (first)
                        canvas.drawBitmap(slashIcon, slashBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);

                    if (first)
                        canvas.drawText("/", X + indent + dx + 3 + baseline, dy, greyTextPaint);

                    dx += first ? 22 : 0;

                    if (first)
                        canvas.drawBitmap(colonIcon, colonBounds, new RectF(X + indent + dx, dy - baseline + 2, X + indent + dx + baseline - 2, dy), null);

                    if (first)
                        canvas.drawText(":", X + indent + dx + 1 + baseline, dy, textPaint);

                    dx += first ? 22 : 0;

                    // The counter text starts 22 units after the last icon: at X + indent + 89
                    // without details and at X + indent + 111 with them.
                    if (first)
                        canvas.drawText(driveText, X + indent + dx, dy, textPaint);

                    // Each entry adds one text line at dx 23 whether or not anything is drawn, so
                    // a shift row grows with its entry count; the text comes from
                    // EntryFormatter.format on the entry's value.
                    for (final RowEntry entry: row.entries)
                    {
                        dy += textLineHeight;

                        if (first)
                            dx = 23;

                        if (first)
                            canvas.drawText(EntryFormatter.format(context, entry.getValue()), X + indent + dx, dy, textPaint);
                    }
                }

                break;
            }

            // Rows of any other ordinal draw nothing and give back y unchanged.
            default:
                break;
        }

        // The returned dy is the baseline of the row's last text line, or its closing grid line
        // for band rows; every kind moves dy down before its first drawing, and that step is what
        // spaces it from the row above.
        return dy;
    }
}
