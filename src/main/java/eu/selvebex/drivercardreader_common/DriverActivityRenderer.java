/*
 * Draws a driver's activity report onto Android Canvas pages: a header block with card-holder
 * details and the report period, one block per activity row, and a footer with page number and
 * timestamp. The constructor prepares every Paint, derives line heights from font metrics and
 * decodes each icon once, so the drawing methods only reuse this shared state. Drawing methods
 * take a y position and, where they lay out content, return the y where the next content should
 * start. drawActivity can run with drawing switched off, advancing the cursor by exactly the same
 * amounts, so a caller can measure a row's height before drawing it. All content starts at a left
 * margin of 28, and pageWidth is the width of the content area to the right of that margin.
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

import unnamed.ActivityEntry;
import unnamed.ActivityFormatter;
import unnamed.Assertions;
import unnamed.DateUtils;
import unnamed.PaintUtils;
import unnamed.ResourceUtils;
import unnamed.StringUtil;
import unnamed.VersionInfo;

/**
 * Holds the report inputs, paints, metrics and icons for one rendering; every field is final and
 * set only in the constructor, so one instance can draw all rows and pages of the same report.
 */
public final class DriverActivityRenderer {
    public final Context context;
    /**
     * Rows handed to drawActivity one at a time; each row's kind selects which block is drawn.
     */
    public final ArrayList<ActivityRest.ActivityRow> activities;
    public final ZonedDateTime startDate;
    public final ZonedDateTime endDate;
    public final CardData.CardHolder driverCard;
    /**
     * Id of DateUtils.zone, captured once and printed in the header's time-zone line.
     */
    public final String zoneId;
    public final Paint backgroundPaint, titlePaint, textPaint, boldTextPaint, footerPaint, detailPaint, poweredByPaint, pageInfoPaint, timestampPaint, linePaint;
    /**
     * Heights are descent minus ascent of the matching paint; because ascent is negative,
     * baselineOffset is the positive distance from a line's top to its baseline and also sets the
     * size of inline icons.
     */
    public final float titleLineHeight, lineHeight, baselineOffset, detailLineHeight, smallLineHeight;
    /**
     * Decoded once here and drawn many times; each icon is scaled into a small square beside text.
     */
    public final Bitmap iconWorkStart, iconWorkBreak, iconWorkEnd, iconDailyReduced, iconDailyNormal, iconNightMarker, iconTachoWarning, iconCompensation, iconWeeklyRest, iconRestBreak, iconRestLong, iconSpecialA, iconSpecialB, iconSpecialC, iconSpecialD;
    /**
     * Source rectangles cover each whole bitmap, so drawBitmap scales the full image into the
     * destination square.
     */
    public final Rect iconWorkStartBounds, iconWorkBreakBounds, iconWorkEndBounds, iconDailyReducedBounds, iconDailyNormalBounds, iconNightMarkerBounds, iconTachoWarningBounds;
    public final Rect iconCompensationBounds, iconWeeklyRestBounds, iconRestBreakBounds, iconRestLongBounds, iconSpecialABounds, iconSpecialBBounds, iconSpecialCBounds, iconSpecialDBounds;

    /**
     * Paints are configured before their font metrics are read, because getFontMetrics depends on
     * typeface and text size set earlier. Bitmaps are decoded before their bounds are built;
     * BitmapFactory.decodeResource returns null for an image it cannot decode, and the following
     * getWidth call then throws, so construction fails instead of producing a renderer with
     * missing icons.
     */
    public DriverActivityRenderer(
            Context context,
            ArrayList<ActivityRest.ActivityRow> activities,
            ZonedDateTime startDate,
            ZonedDateTime endDate,
            CardData.CardHolder driverCard
    ) {
        // Without anti-aliasing and with FILL style this paint fills the grey background
        // rectangles behind weekly-rest and driving-sum blocks.
        this.backgroundPaint = new Paint();
        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.detailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.poweredByPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pageInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timestampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint greyLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint thickLinePaint = new Paint();
        this.linePaint = new Paint();
        this.context = context;
        this.activities = activities;
        this.startDate = startDate;
        this.endDate = endDate;
        this.driverCard = driverCard;
        this.zoneId = DateUtils.zone.getId();

        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.LTGRAY);

        this.titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        this.titlePaint.setColor(Color.BLACK);
        this.titlePaint.setTextSize(15);
        // titlePaint is given its typeface, colour and size directly on the lines above;
        // detailPaint's size and left alignment follow below.
        PaintUtils.alignAndColor(this.titlePaint, Paint.Align.LEFT, this.detailPaint, Color.BLACK);
        this.detailPaint.setTextSize(10);
        this.detailPaint.setTextAlign(Paint.Align.LEFT);

        this.textPaint.setTypeface(Typeface.SANS_SERIF);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTextSize(10);
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.boldTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        this.boldTextPaint.setColor(Color.BLACK);
        this.boldTextPaint.setTextSize(10);
        PaintUtils.alignAndColor(this.boldTextPaint, Paint.Align.LEFT, this.footerPaint, Color.BLACK);
        this.footerPaint.setTextSize(10);
        // footerPaint is centre-aligned, so text drawn with it at pageWidth / 2 + 28 is centred in
        // the content area.
        PaintUtils.alignAndColor(this.footerPaint, Paint.Align.CENTER, labelPaint, Color.BLACK);
        labelPaint.setTextSize(10);
        PaintUtils.alignAndColor(labelPaint, Paint.Align.RIGHT, this.poweredByPaint, Color.GRAY);
        this.poweredByPaint.setTextSize(7);
        this.poweredByPaint.setTextAlign(Paint.Align.LEFT);

        this.pageInfoPaint.setTypeface(Typeface.SANS_SERIF);
        this.pageInfoPaint.setColor(Color.GRAY);
        this.pageInfoPaint.setTextSize(7);
        this.pageInfoPaint.setTextAlign(Paint.Align.CENTER);

        this.timestampPaint.setTypeface(Typeface.SANS_SERIF);
        this.timestampPaint.setColor(Color.GRAY);
        this.timestampPaint.setTextSize(7);
        // Right alignment lets the footer timestamp end exactly at the right edge, pageWidth + 28.
        this.timestampPaint.setTextAlign(Paint.Align.RIGHT);

        greyLabelPaint.setTypeface(Typeface.SANS_SERIF);
        greyLabelPaint.setColor(Color.GRAY);
        greyLabelPaint.setTextSize(10);
        greyLabelPaint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics titleMetrics = this.titlePaint.getFontMetrics();
        // Example: with ascent -14 and descent 4, titleLineHeight is 18 and the title baseline in
        // drawCardInfo lands at 28 + 18 = 46.
        this.titleLineHeight = titleMetrics.descent - titleMetrics.ascent;
        Paint.FontMetrics textMetrics = this.textPaint.getFontMetrics();
        this.lineHeight = textMetrics.descent - textMetrics.ascent;
        // Example: with ascent -9.3, baselineOffset is 9.3; inline icons are then squares of side
        // 7.3 that sit between baseline - 7.3 and the baseline.
        this.baselineOffset = 0 - textMetrics.ascent;
        Paint.FontMetrics detailMetrics = this.detailPaint.getFontMetrics();
        this.detailLineHeight = detailMetrics.descent - detailMetrics.ascent;
        Paint.FontMetrics smallMetrics = this.poweredByPaint.getFontMetrics();
        this.smallLineHeight = smallMetrics.descent - smallMetrics.ascent;
        thickLinePaint.setColor(Color.BLACK);
        thickLinePaint.setStrokeWidth(3);
        thickLinePaint.setStyle(Paint.Style.STROKE);
        // Thin grey strokes used for every separator line and the footer rule.
        this.linePaint.setColor(Color.GRAY);
        this.linePaint.setStrokeWidth(1);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.iconWorkStart = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_sign_in);
        this.iconWorkBreak = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_mug_hot);
        this.iconWorkEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_sign_out);
        this.iconDailyReduced = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_short_duration);
        this.iconDailyNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_long_duration);
        this.iconNightMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_moon);
        this.iconTachoWarning = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_time_over20);
        this.iconCompensation = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_donate);
        Bitmap spareIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_actionbar_zoom);
        this.iconWeeklyRest = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_hotel);
        this.iconRestBreak = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_bus);
        this.iconRestLong = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_suitcase_rolling);
        this.iconSpecialA = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_time);
        this.iconSpecialB = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_moon_hidden);
        this.iconSpecialC = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_time_10);
        this.iconSpecialD = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_fa_restroom);
        this.iconWorkStartBounds = new Rect(0, 0, this.iconWorkStart.getWidth(), this.iconWorkStart.getHeight());
        this.iconWorkBreakBounds = new Rect(0, 0, this.iconWorkBreak.getWidth(), this.iconWorkBreak.getHeight());
        this.iconWorkEndBounds = new Rect(0, 0, this.iconWorkEnd.getWidth(), this.iconWorkEnd.getHeight());
        this.iconDailyReducedBounds = new Rect(0, 0, this.iconDailyReduced.getWidth(), this.iconDailyReduced.getHeight());
        this.iconDailyNormalBounds = new Rect(0, 0, this.iconDailyNormal.getWidth(), this.iconDailyNormal.getHeight());
        this.iconNightMarkerBounds = new Rect(0, 0, this.iconNightMarker.getWidth(), this.iconNightMarker.getHeight());
        this.iconTachoWarningBounds = new Rect(0, 0, this.iconTachoWarning.getWidth(), this.iconTachoWarning.getHeight());
        this.iconCompensationBounds = new Rect(0, 0, this.iconCompensation.getWidth(), this.iconCompensation.getHeight());
        Rect spareBounds = new Rect(0, 0, spareIcon.getWidth(), spareIcon.getHeight());
        this.iconWeeklyRestBounds = new Rect(0, 0, this.iconWeeklyRest.getWidth(), this.iconWeeklyRest.getHeight());
        this.iconRestBreakBounds = new Rect(0, 0, this.iconRestBreak.getWidth(), this.iconRestBreak.getHeight());
        this.iconRestLongBounds = new Rect(0, 0, this.iconRestLong.getWidth(), this.iconRestLong.getHeight());
        this.iconSpecialABounds = new Rect(0, 0, this.iconSpecialA.getWidth(), this.iconSpecialA.getHeight());
        this.iconSpecialBBounds = new Rect(0, 0, this.iconSpecialB.getWidth(), this.iconSpecialB.getHeight());
        this.iconSpecialCBounds = new Rect(0, 0, this.iconSpecialC.getWidth(), this.iconSpecialC.getHeight());
        this.iconSpecialDBounds = new Rect(0, 0, this.iconSpecialD.getWidth(), this.iconSpecialD.getHeight());
    }

    /**
     * Draws the header and returns the y at which activity rows should begin. The title baseline
     * sits one title line below the top margin of 28; name, validity, card number and time zone
     * follow, each one detail line lower; the period line is centred after one full text line and
     * drawn with footerPaint.
     */
    public final float drawCardInfo(Canvas canvas, float pageWidth) {
        float lineHeightWithTitle = this.titleLineHeight + 28;
        CardData.CardHolder card = this.driverCard;
        canvas.drawText(card.getTitle(), 28, lineHeightWithTitle, this.titlePaint);
        float detailHeightFull = this.detailLineHeight;
        float detailHeight = lineHeightWithTitle + detailHeightFull;
        StringBuilder nameBuilder = new StringBuilder();
        ResourceUtils.appendString(this.context, R.string.label_name, nameBuilder, " ");
        // The label text from the resource plus a space is appended first, then the holder's full
        // name.
        canvas.drawText(nameBuilder.append(card.getFullName()).toString(), 28, detailHeight, this.detailPaint);
        detailHeight += detailHeightFull;
        // The formatted validity date from CardData.formatExpiry follows its label on the second
        // detail line.
        canvas.drawText(Assertions.label(this.context, R.string.common_activedate, " ").append(CardData.formatExpiry(card, true)).toString(), 28, detailHeight, this.detailPaint);
        detailHeight += detailHeightFull;
        canvas.drawText(Assertions.label(this.context, R.string.label_cardNumber, " ").append(card.cardNumber).toString(), 28, detailHeight, this.detailPaint);
        detailHeight += detailHeightFull;
        // Prints the zone id so times on the page can be read in the right time zone.
        canvas.drawText(Assertions.label(this.context, R.string.label_timezone, " ").append(this.zoneId).toString(), 28, detailHeight, this.detailPaint);
        detailHeight += this.lineHeight;
        // Prints the report range as the formatted start date, " - ", and the formatted end date,
        // centred over the content width.
        canvas.drawText(Assertions.label(this.context, 2131821299, ": ").append(DateUtils.formatDate(this.startDate)).append(" - ").append(DateUtils.formatDate(this.endDate)).toString(), (pageWidth / 2f) + 28, detailHeight, this.footerPaint);
        // Adds a third of the small line height as a gap under the period line; the caller's first
        // row then advances from this y.
        return (this.smallLineHeight / 3) + detailHeight;
    }

    /**
     * Draws a rule across the content width at startY, then three texts on one baseline 4 units
     * plus one small line below it: version text on the left, page label and number centred,
     * current date-time right-aligned.
     */
    public final void drawFooter(Canvas canvas, float startY, float pageWidth, int pageNumber) {
        canvas.drawLine(28, startY, pageWidth + 28, startY, this.linePaint);
        float baselineY = startY + this.smallLineHeight + 4;
        // The left footer text embeds the version name from VersionInfo.
        canvas.drawText("Powered by ExampleTeam (" + VersionInfo.getVersionName(this.context) + ")", 28, baselineY, this.poweredByPaint);
        canvas.drawText(this.context.getString(R.string.footer_pageNumber) + " " + pageNumber, (pageWidth / 2f) + 28, baselineY, this.pageInfoPaint);
        // ZonedDateTime.now is read on every call, so each page shows the time at which that
        // page's footer was drawn.
        canvas.drawText(DateUtils.formatDateTime(ZonedDateTime.now(DateUtils.zone)), pageWidth + 28, baselineY, this.timestampPaint);
    }

    /**
     * lineCursor is a baseline y; each block advances it line by line and the updated value is
     * returned. Only the branch whose constant equals row.kind runs; a kind matching none returns
     * lineCursor unchanged. With draw false every canvas call is skipped but measureText and all
     * cursor arithmetic still run, so the returned value equals what a real draw would return.
     * Inline icons follow one pattern: left edge at 28 + text width + 9, top at baseline -
     * baselineOffset + 2, side baselineOffset - 2, bottom on the baseline.
     */
    public final float drawActivity(Canvas canvas, boolean draw, float lineCursor, float columnWidth, ActivityRest.ActivityRow row) {
        ActivityEntry entry = row.entry;
        // row.showTime is passed on as the short-text flag to the entry's time-range and duration
        // formatting.
        boolean isShortText = row.showTime;
        ActivityRest.RowType rowType = row.kind;
        if (rowType.equals(ActivityRest.RowType.WeeklyRest)) {
            // One blank line separates this block from whatever was drawn above it.
            lineCursor += this.lineHeight;
            int durationSeconds = entry.durationSeconds;
            ActivityEntry.EntryKind kind = entry.kind;
            // Five lines when a work-time line follows, otherwise four: time range, duration,
            // summary, optional work time and tacho description.
            int lineCount = durationSeconds <= 0 ? 4 : 5;
            // Background height covers those lines, the 3-unit gap under the time line and half a
            // line of padding. Example: lineHeight 12 with work time gives 12 * 5 + 3 + 6 = 69.
            float weeklyRestHeight = ((this.lineHeight * lineCount) + 3) + (this.lineHeight / 2f);
            if (draw) {
                // The grey rectangle is drawn before any text or line of the block, so everything
                // after it paints on top.
                canvas.drawRect(28, lineCursor, 28 + columnWidth, lineCursor + weeklyRestHeight, this.backgroundPaint);
            }
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            String timeText = entry.timeRangeText(isShortText);
            float timeWidth = this.textPaint.measureText(timeText);
            if (draw) {
                canvas.drawText(timeText, 28, lineCursor, this.textPaint);
            }
            if (entry.hasNightMarker && draw) {
                // Example: time text 60 wide and baselineOffset 9.3 gives an icon from x 97 to
                // 104.3, ending on the time line's baseline.
                canvas.drawBitmap(this.iconNightMarker, this.iconNightMarkerBounds, new RectF(28 + timeWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + timeWidth + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            // The 3-unit gap keeps the separator line clear of the descenders of the time text.
            lineCursor += 3;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            String durationText = entry.durationText(this.context, isShortText);
            float durationWidth = this.boldTextPaint.measureText(durationText);
            if (draw) {
                canvas.drawText(durationText, 28, lineCursor, this.boldTextPaint);
            }
            // Shown only when the entry changes from normal to reduced compared with previousKind;
            // the check at 222 covers the opposite change, so at most one of the two icons is
            // drawn.
            if (kind.equals(ActivityEntry.EntryKind.DailyReduced) && entry.previousKind.equals(ActivityEntry.EntryKind.DailyNormal) && draw) {
                canvas.drawBitmap(this.iconDailyReduced, this.iconDailyReducedBounds, new RectF(28 + durationWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + durationWidth + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            if (kind.equals(ActivityEntry.EntryKind.DailyNormal) && entry.previousKind.equals(ActivityEntry.EntryKind.DailyReduced) && draw) {
                canvas.drawBitmap(this.iconDailyNormal, this.iconDailyNormalBounds, new RectF(28 + durationWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + durationWidth + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            lineCursor += this.lineHeight;
            String weeklySummary = entry.summary(this.context).toString();
            float weeklyTextWidth = this.boldTextPaint.measureText(weeklySummary);
            if (draw) {
                canvas.drawText(weeklySummary, 28, lineCursor, this.boldTextPaint);
            }
            // Each icon already drawn after the summary pushes the next one right by
            // baselineOffset: icon width baselineOffset - 2 plus a 2-unit gap.
            float iconOffset = 0f;
            if (entry.hasCompensation) {
                if (draw) {
                    canvas.drawBitmap(this.iconCompensation, this.iconCompensationBounds, new RectF(28 + weeklyTextWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + 9) + this.baselineOffset - 2, lineCursor), null);
                }
                iconOffset += this.baselineOffset;
            }
            float restIconOffset = 0f;
            // With a positive deficit exactly one icon is chosen: rest-break when a next entry
            // exists, is complete and deficitAge is under a week; weekly-rest when a next entry
            // exists otherwise; rest-break when there is no next entry and the entry is neither
            // finished nor expired; rest-long in every other case.
            if (entry.deficit > 0) {
                if (entry.nextEntry != null) {
                    // 604800 seconds = one week
                    if (entry.nextEntry.complete && entry.deficitAge < 604800) {
                        if (draw) {
                            canvas.drawBitmap(this.iconRestBreak, this.iconRestBreakBounds, new RectF(28 + weeklyTextWidth + iconOffset + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + iconOffset + 9) + this.baselineOffset - 2, lineCursor), null);
                        }
                    } else if (draw) {
                        canvas.drawBitmap(this.iconWeeklyRest, this.iconWeeklyRestBounds, new RectF(28 + weeklyTextWidth + iconOffset + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + iconOffset + 9) + this.baselineOffset - 2, lineCursor), null);
                    }
                } else if (!entry.finished && !entry.expired) {
                    if (draw) {
                        canvas.drawBitmap(this.iconRestBreak, this.iconRestBreakBounds, new RectF(28 + weeklyTextWidth + iconOffset + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + iconOffset + 9) + this.baselineOffset - 2, lineCursor), null);
                    }
                } else if (draw) {
                    canvas.drawBitmap(this.iconRestLong, this.iconRestLongBounds, new RectF(28 + weeklyTextWidth + iconOffset + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + iconOffset + 9) + this.baselineOffset - 2, lineCursor), null);
                }
                // Set whenever the deficit branch ran, so the next icon sits after the deficit
                // icon.
                restIconOffset = this.baselineOffset;
            }
            if (!entry.firstDate.equals(entry.lastDate) && draw) {
                // Placed after both compensation and deficit icons. Example: summary width 80,
                // both earlier icons present and baselineOffset 9.3 puts its left edge at 28 + 80
                // + 9.3 + 9.3 + 9 = 135.6.
                canvas.drawBitmap(this.iconDailyReduced, this.iconDailyReducedBounds, new RectF(28 + weeklyTextWidth + iconOffset + restIconOffset + 9, (lineCursor - this.baselineOffset) + 2, (28 + weeklyTextWidth + iconOffset + restIconOffset + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            // The work-time line is added only for a positive duration, matching the five-line
            // case of the background height.
            if (entry.durationSeconds > 0) {
                lineCursor += this.lineHeight;
                if (draw) {
                    canvas.drawText(Assertions.label(this.context, R.string.label_workTime, ": ").append(ActivityFormatter.formatDuration(entry.durationSeconds)).toString(), 28, lineCursor, this.textPaint);
                }
            }
            lineCursor += this.lineHeight;
            // Joins the tacho label, a space and the localized name looked up for entry.code into
            // the last line of the block.
            String tachoDescription = StringUtil.join(new String[]{this.context.getString(R.string.label_tachoDescription), " ", StringUtil.localizeTokens(this.context, StringLookup.lookup(entry.code, StringLookup.LookupKey.name))});
            if (draw) {
                canvas.drawText(tachoDescription, 28, lineCursor, this.textPaint);
            }
            if (entry.marked) {
                float tachoWidth = this.textPaint.measureText(tachoDescription);
                if (draw) {
                    // This icon uses a 5-unit gap after the text instead of the 9 used elsewhere.
                    canvas.drawBitmap(this.iconSpecialD, this.iconSpecialDBounds, new RectF(28 + tachoWidth + 5, (lineCursor - this.baselineOffset) + 2, (28 + tachoWidth + 5) + this.baselineOffset - 2, lineCursor), null);
                }
            }
        }
        // Same layout as the weekly block but with no background rectangle and no summary or tacho
        // lines: blank line, separator, time range, 3-unit gap, separator, duration, optional work
        // time.
        if (rowType.equals(ActivityRest.RowType.DailyRest)) {
            lineCursor += this.lineHeight;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            String dailyRestText = entry.timeRangeText(isShortText);
            ActivityEntry.EntryKind kind = entry.kind;
            if (draw) {
                canvas.drawText(dailyRestText, 28, lineCursor, this.textPaint);
            }
            // The width is measured only when the night icon is needed.
            if (entry.hasNightMarker) {
                float dailyRestWidth = this.textPaint.measureText(dailyRestText);
                if (draw) {
                    canvas.drawBitmap(this.iconNightMarker, this.iconNightMarkerBounds, new RectF(28 + dailyRestWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + dailyRestWidth + 9) + this.baselineOffset - 2, lineCursor), null);
                }
            }
            lineCursor += 3;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            String remainingDailyText = entry.durationText(this.context, isShortText);
            float remainingDailyWidth = this.textPaint.measureText(remainingDailyText);
            if (draw) {
                canvas.drawText(remainingDailyText, 28, lineCursor, this.boldTextPaint);
            }
            // Same transition rule as in the weekly block: reduced after normal, or normal after
            // reduced, each gets its own icon.
            if (kind.equals(ActivityEntry.EntryKind.DailyReduced) && entry.previousKind.equals(ActivityEntry.EntryKind.DailyNormal) && draw) {
                canvas.drawBitmap(this.iconDailyReduced, this.iconDailyReducedBounds, new RectF(28 + remainingDailyWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + remainingDailyWidth + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            if (kind.equals(ActivityEntry.EntryKind.DailyNormal) && entry.previousKind.equals(ActivityEntry.EntryKind.DailyReduced) && draw) {
                canvas.drawBitmap(this.iconDailyNormal, this.iconDailyNormalBounds, new RectF(28 + remainingDailyWidth + 9, (lineCursor - this.baselineOffset) + 2, (28 + remainingDailyWidth + 9) + this.baselineOffset - 2, lineCursor), null);
            }
            // As in the weekly block, the work-time line appears only when the duration is
            // positive.
            if (entry.durationSeconds > 0) {
                lineCursor += this.lineHeight;
                if (draw) {
                    canvas.drawText(Assertions.label(this.context, R.string.label_workTime, ": ").append(ActivityFormatter.formatDuration(entry.durationSeconds)).toString(), 28, lineCursor, this.textPaint);
                }
            }
        }
        // Lays out a period header between two separators, then one line of three fixed columns
        // starting at x 28, 113 and 167, each an icon followed by its value.
        if (rowType.equals(ActivityRest.RowType.Worktime)) {
            // The extra 3 units add space above the first separator of this block compared with
            // the rest blocks.
            lineCursor += this.lineHeight + 3;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            if (draw) {
                canvas.drawText(entry.periodText(), 28, lineCursor, this.textPaint);
            }
            lineCursor += 3;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            if (draw) {
                canvas.drawBitmap(this.iconWorkStart, this.iconWorkStartBounds, new RectF(28, (lineCursor - this.baselineOffset) + 2, 28 + this.baselineOffset - 2, lineCursor), null);
            }
            if (draw) {
                canvas.drawBitmap(this.iconWorkBreak, this.iconWorkBreakBounds, new RectF(113, (lineCursor - this.baselineOffset) + 2, 113 + this.baselineOffset - 2, lineCursor), null);
            }
            if (draw) {
                canvas.drawBitmap(this.iconWorkEnd, this.iconWorkEndBounds, new RectF(167, (lineCursor - this.baselineOffset) + 2, 167 + this.baselineOffset - 2, lineCursor), null);
            }
            if (draw) {
                StringBuilder workBuilder = new StringBuilder();
                ResourceUtils.appendTo(entry.prefix, workBuilder, " (");
                // Each column's text starts 6 units right of its icon: icon right edge x +
                // baselineOffset - 2, text at x + 6 + baselineOffset - 2. The text is built from
                // entry.prefix, " (", the formatted count and ")".
                canvas.drawText(PaintUtils.appendAndBuild(ActivityFormatter.format(entry.count), workBuilder, ")"), 34 + this.baselineOffset - 2, lineCursor, this.textPaint);
            }
            if (draw) {
                canvas.drawText(ActivityFormatter.formatDuration(entry.drivingSeconds), 119 + this.baselineOffset - 2, lineCursor, this.textPaint);
            }
            if (draw) {
                canvas.drawText(ActivityFormatter.formatDuration(entry.restingSeconds), 173 + this.baselineOffset - 2, lineCursor, this.textPaint);
            }
            // Flag icons sit at fixed x positions 227, 236 and 245, steps of 9 to the right of the
            // three columns.
            if (entry.showNote && draw) {
                canvas.drawBitmap(this.iconTachoWarning, this.iconTachoWarningBounds, new RectF(227, (lineCursor - this.baselineOffset) + 2, 227 + this.baselineOffset - 2, lineCursor), null);
            }
            if (entry.showRefuel && draw) {
                canvas.drawBitmap(this.iconSpecialA, this.iconSpecialABounds, new RectF(227, (lineCursor - this.baselineOffset) + 2, 227 + this.baselineOffset - 2, lineCursor), null);
            }
            if (entry.showCountry && draw) {
                canvas.drawBitmap(this.iconSpecialC, this.iconSpecialCBounds, new RectF(236, (lineCursor - this.baselineOffset) + 2, 236 + this.baselineOffset - 2, lineCursor), null);
            }
            if (entry.showFerry && draw) {
                canvas.drawBitmap(this.iconSpecialB, this.iconSpecialBBounds, new RectF(245, (lineCursor - this.baselineOffset) + 2, 245 + this.baselineOffset - 2, lineCursor), null);
            }
        }
        // Draws the per-day driving summary: grey background, day label between separators, then
        // two label/value lines.
        if (rowType.equals(ActivityRest.RowType.SumDriving)) {
            lineCursor += this.lineHeight;
            // Covers the day label, the two total lines, the 3-unit gap and half a line of
            // padding. Example: lineHeight 12 gives 6 + 36 + 3 = 45.
            float sumHeight = (this.lineHeight / 2f) + ((this.lineHeight * 3) + 3);
            if (draw) {
                canvas.drawRect(28, lineCursor, 28 + columnWidth, sumHeight + lineCursor, this.backgroundPaint);
            }
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            lineCursor += this.lineHeight;
            if (draw) {
                // row.dayIndex selects an entry of DateUtils.days; an index outside that array
                // throws instead of drawing.
                canvas.drawText(ActivityEntry.dayLabel(this.context, DateUtils.days[row.dayIndex]).toString(), 28, lineCursor, this.textPaint);
            }
            lineCursor += 3;
            if (draw) {
                canvas.drawLine(28, lineCursor, 28 + columnWidth, lineCursor, this.linePaint);
            }
            String secondLabel = this.context.getString(R.string.label_drivingTimeByEndOfDrivingTimePeriod).concat(":");
            String firstLabel = this.context.getString(R.string.label_drivingTimeByEndOfDay).concat(":");
            // Both values start after the wider label plus 10, so they line up in one column.
            // Example: label widths 120 and 95 put both values at x 28 + 130 = 158.
            float labelWidth = Math.max(this.textPaint.measureText(secondLabel), this.textPaint.measureText(firstLabel)) + 10;
            lineCursor += this.lineHeight;
            if (draw) {
                canvas.drawText(firstLabel, 28, lineCursor, this.textPaint);
            }
            if (draw) {
                // When hasFirstTotal is false the first value is drawn as an empty string while
                // its label still appears.
                canvas.drawText(row.hasFirstTotal ? ActivityFormatter.formatDuration(row.firstTotal) : "", 28 + labelWidth, lineCursor, this.textPaint);
            }
            lineCursor += this.lineHeight;
            if (draw) {
                canvas.drawText(secondLabel, 28, lineCursor, this.textPaint);
            }
            if (draw) {
                // The second total is always formatted and drawn, with no presence check.
                canvas.drawText(ActivityFormatter.formatDuration(row.secondTotal), 28 + labelWidth, lineCursor, this.textPaint);
            }
        }
        // Callers pass this back as the next row's lineCursor, so consecutive calls stack blocks
        // down the page.
        return lineCursor;
    }

}
