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

import unnamed.ActivityFormatter;
import unnamed.Assertions;
import unnamed.DateUtils;
import unnamed.ResourceUtils;
import unnamed.PaintUtils;
import unnamed.StringUtil;
import unnamed.VersionInfo;

/**
 * Draws a printable page of activity entries
 */
public final class ActivityPrintPage {
    /**
     * Every draw method treats 28 as the left margin, and pageWidth as the content width measured
     * from it, so rules run from x = 28 to x = 28 + pageWidth.
     */
    public final Context context;
    /* activity entries to be printed */
    public final ArrayList<ActivityCountry.ActivityEntry> entries;
    /* start of printed date range */
    public final ZonedDateTime startDate;
    /* end of printed date range */
    public final ZonedDateTime endDate;
    /* card data used for the header */
    public final CardData.CardHolder cardRecord;
    /* nation code of the home country; its entries are drawn in bold */
    public final byte homeNation;
    /* zone id shown in the header */
    public final String zoneId;

    // paint objects for header texts and rows
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // paint objects for footer texts and rows
    public final Paint footerLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint footerCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint footerRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint();

    /**
     * Each height is the descent minus the ascent of the matching paint. Ascent is negative, so
     * the result is the full height of one text line.
     */
    public final float headerLineHeight;
    public final float lineHeight;
    /**
     * This is the distance from the top of a value-text line down to its baseline. The icon size
     * in drawActivityEntry is derived from it.
     */
    public final float baselineOffset;
    public final float smallLineHeight;
    public final float footerLineHeight;

    // decoded icons drawn in front of the value columns
    public final Bitmap cardIcon;
    public final Bitmap borderIcon;
    public final Bitmap cardIconAlt;
    public final Bitmap borderIconAlt;
    public final Rect cardIconBounds;
    public final Rect borderIconBounds;
    public final Rect cardIconAltBounds;
    public final Rect borderIconAltBounds;

    /**
     * Creates a printable activity page with configured paints and icons
     *
     * @param ctx           context used for localized strings
     * @param pageEntries   entries to render on this page
     * @param rangeStart    start date of the printed range
     * @param rangeEnd      end date of the printed range
     * @param homeNation    nation code of the home country, whose entries are highlighted
     * @param cardData      card data used for header
     */
    public ActivityPrintPage(Context ctx, ArrayList<ActivityCountry.ActivityEntry> pageEntries,
                             ZonedDateTime rangeStart, ZonedDateTime rangeEnd,
                             byte homeNation, CardData.CardHolder cardData) {
        Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint heavyLinePaint = new Paint();
        context = ctx;
        entries = pageEntries;
        startDate = rangeStart;
        endDate = rangeEnd;
        cardRecord = cardData;
        this.homeNation = homeNation;
        // The zone is captured once here, while the footer reads DateUtils.zone each time it is
        // drawn.
        zoneId = DateUtils.zone.getId();

        // Configure header paints
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(15f);
        PaintUtils.alignAndColor(titlePaint, Paint.Align.LEFT, labelPaint, Color.BLACK);
        labelPaint.setTextSize(10f);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        // Configure row paints
        valuePaint.setTypeface(Typeface.SANS_SERIF);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(10f);
        valuePaint.setTextAlign(Paint.Align.LEFT);

        boldPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        boldPaint.setColor(Color.BLACK);
        boldPaint.setTextSize(10f);
        PaintUtils.alignAndColor(boldPaint, Paint.Align.LEFT, rangePaint, Color.BLACK);

        rangePaint.setTextSize(10f);
        PaintUtils.alignAndColor(rangePaint, Paint.Align.CENTER, centerPaint, Color.BLACK);

        centerPaint.setTextSize(10f);
        PaintUtils.alignAndColor(centerPaint, Paint.Align.RIGHT, rightPaint, Color.BLACK);
        rightPaint.setTextSize(10f);
        rightPaint.setTextAlign(Paint.Align.RIGHT);

        // Configure footer paints
        footerLeftPaint.setTypeface(Typeface.SANS_SERIF);
        footerLeftPaint.setColor(Color.GRAY);
        footerLeftPaint.setTextSize(7f);
        footerLeftPaint.setTextAlign(Paint.Align.LEFT);

        footerCenterPaint.setTypeface(Typeface.SANS_SERIF);
        footerCenterPaint.setColor(Color.GRAY);
        footerCenterPaint.setTextSize(7f);
        footerCenterPaint.setTextAlign(Paint.Align.CENTER);

        footerRightPaint.setTypeface(Typeface.SANS_SERIF);
        footerRightPaint.setColor(Color.GRAY);
        footerRightPaint.setTextSize(7f);
        footerRightPaint.setTextAlign(Paint.Align.RIGHT);

        // Calculate metrics
        Paint.FontMetrics calculateFontMetrics = titlePaint.getFontMetrics();
        headerLineHeight = calculateFontMetrics.descent - calculateFontMetrics.ascent;

        // Calculate metrics
        calculateFontMetrics = valuePaint.getFontMetrics();
        // calculateFontMetrics must still hold the value paint's metrics when baselineOffset is
        // computed below. Moving the label reassignment above it would size the icons from the
        // label font.
        lineHeight = calculateFontMetrics.descent - calculateFontMetrics.ascent;

        // Calculate metrics
        baselineOffset = -calculateFontMetrics.ascent;

        // Calculate metrics
        calculateFontMetrics = labelPaint.getFontMetrics();
        smallLineHeight = calculateFontMetrics.descent - calculateFontMetrics.ascent;

        calculateFontMetrics = footerLeftPaint.getFontMetrics();
        footerLineHeight = calculateFontMetrics.descent - calculateFontMetrics.ascent;

        // The colour is opaque black (0xFF000000) with a 3 px stroke.
        heavyLinePaint.setColor(Color.BLACK);
        heavyLinePaint.setStrokeWidth(3f);
        heavyLinePaint.setStyle(Paint.Style.STROKE);

        // The colour is 0xFF888888, the same grey as the footer text. This 1 px stroke is used for
        // the separator rules and the footer rule.
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(1f);
        linePaint.setStyle(Paint.Style.STROKE);

        // Decode icon bitmaps and compute bounds used in rendering
        cardIcon = BitmapFactory.decodeResource(ctx.getResources(), 2131165556);
        borderIcon = BitmapFactory.decodeResource(ctx.getResources(), 2131165617);
        cardIconAlt = BitmapFactory.decodeResource(ctx.getResources(), 2131165533);
        borderIconAlt = BitmapFactory.decodeResource(ctx.getResources(), 2131165601);

        // decodeResource returns null when a resource cannot be decoded, and getWidth then throws,
        // so the constructor fails. Each source rect covers the whole bitmap, so drawBitmap scales
        // the entire image into the destination box.
        cardIconBounds = new Rect(0, 0, cardIcon.getWidth(), cardIcon.getHeight());
        borderIconBounds = new Rect(0, 0, borderIcon.getWidth(), borderIcon.getHeight());
        cardIconAltBounds = new Rect(0, 0, cardIconAlt.getWidth(), cardIconAlt.getHeight());
        borderIconAltBounds = new Rect(0, 0, borderIconAlt.getWidth(), borderIconAlt.getHeight());
    }

    /**
     * Draws header information with card information
     *
     * @param canvas    canvas for drawing
     * @param pageWidth page width for alignment
     * @return vertical offset for the next row
     */
    public final float drawCardDetails(Canvas canvas, float pageWidth) {
        // drawText takes a baseline, so adding the title line height keeps the title's top edge at
        // the 28 margin.
        float x = 28f;
        // Start below header
        float y = headerLineHeight + 28;

        // Draw card title
        canvas.drawText(cardRecord.getTitle(), x, y, titlePaint);
        // Each following label line advances by the label font height, and the timezone line
        // advances by the larger value line height.
        y += smallLineHeight;

        StringBuilder detailBuilder = new StringBuilder();
        ResourceUtils.appendString(context, 2131821293, detailBuilder, " ");
        canvas.drawText(detailBuilder.append(cardRecord.getSubtitle()).toString(), x, y, labelPaint);
        y += smallLineHeight;

        canvas.drawText(Assertions.label(context, 2131821294, " ").append(cardRecord.cardNumber).toString(), x, y, labelPaint);
        y += smallLineHeight;

        canvas.drawText(Assertions.label(context, 2131821292, " ").append(CardData.formatExpiry(cardRecord, true)).toString(), x, y, labelPaint);
        y += smallLineHeight;

        // Draw timezone info
        canvas.drawText(Assertions.label(context, 2131821515, " ").append(zoneId).toString(), x, y, labelPaint);
        y += lineHeight;

        // Draw date range
        x = pageWidth / 2.0f + 28f;
        StringBuilder sb = new StringBuilder();
        sb.append(Assertions.label(context, 2131821299, ": "));
        sb.append(DateUtils.formatDate(startDate));
        sb.append(" - ");
        sb.append(DateUtils.formatDate(endDate));
        String rangeText = sb.toString();
        // This is drawn from the middle of the content area, pageWidth / 2 + 28. With a content
        // width of 500 that is x = 278.
        canvas.drawText(rangeText, x, y, rangePaint);
        // Only a third of a footer line is left as a gap before the first entry.
        y += footerLineHeight / 3.0f;

        return y;
    }

    /**
     * Draws footer with page number
     *
     * @param canvas       canvas for drawing
     * @param y            vertical position
     * @param pageWidth    page width for alignment
     * @param currentPage  current page number
     */
    public final void drawFooter(Canvas canvas, float y, float pageWidth, int currentPage) {
        float lineStart = 28f;
        // pageWidth is the content width, so the rule ends pageWidth past the margin, not at
        // pageWidth.
        float lineEnd = pageWidth + lineStart;
        canvas.drawLine(lineStart, y, lineEnd, y, linePaint);

        // The text baseline sits one footer line plus 4 below the rule, so the text clears it.
        y += footerLineHeight + 4f;

        String credits = "Powered by ExampleDev (" + VersionInfo.getVersionName(context) + ")";
        float centerX = pageWidth / 2.0f + 28f;

        // Draw left-aligned credit text
        canvas.drawText(credits, lineStart, y, footerLeftPaint);

        // Show page number in the middle
        StringBuilder sb2 = new StringBuilder();
        sb2.append(context.getString(2131821298));
        sb2.append(" ");
        sb2.append(currentPage);
        String pageText = sb2.toString();
        canvas.drawText(pageText, centerX, y, footerCenterPaint);

        // Display current time on the right
        ZonedDateTime now = ZonedDateTime.now(DateUtils.zone);
        // The time is read on every call, so pages of one print can show different minutes.
        String timestamp = DateUtils.formatDateTime(now);
        // With the right-aligned paint, the timestamp ends at the right end of the rule.
        canvas.drawText(timestamp, lineEnd, y, footerRightPaint);
    }

    /**
     * Draws single activity entry based on its kind
     *
     * @param canvas      canvas for drawing
     * @param draw        true when painting, false to measure
     * @param y           current y position
     * @param pageWidth   page width for horizontal layout
     * @param entry       activity entry to render
     * @return updated y position
     */
    public final float drawActivityEntry(Canvas canvas, boolean draw, float y, float pageWidth, ActivityCountry.ActivityEntry entry) {
        // When draw is false, nothing is painted but the same y is returned, so measuring and
        // painting agree. Keep every y step outside the draw checks.
        switch (entry.kind) {
            case CountryHeader: {
                float x = 28f;

                // Draw line above separator
                float lineY = y + 15f;
                if (draw) {
                    canvas.drawLine(x, lineY, x + pageWidth, lineY, linePaint);
                }

                // Draw separator label
                float yNext = lineY + lineHeight;
                if (draw) {
                    canvas.drawText(entry.label, x, yNext, valuePaint);
                }

                // Draw line below separator
                float bottomY = yNext + 3f;
                if (draw) {
                    canvas.drawLine(x, bottomY, x + pageWidth, bottomY, linePaint);
                }
                // A separator takes 15 + lineHeight + 3. With lineHeight 12, the next entry starts
                // 30 below y.
                return bottomY;
            }
            case CountryContent: {
                // An entry takes one header line and two detail rows, plus a third row when the
                // names match: 3 or 4 times lineHeight.
                float yNext = y + lineHeight;

                if (draw) {
                    float x = 28f;

                    // Draw localized header text, bold for the home nation
                    String localHeader = StringUtil.localizeTokens(context, entry.title);
                    Paint paint = entry.nation == homeNation ? boldPaint : valuePaint;
                    canvas.drawText(localHeader, x, yNext, paint);

                    // Draw icons in front of the value columns
                    float iconTop = yNext - baselineOffset + 2f;
                    // Each column's text starts 12 right of its icon (148/160, 206/218, 264/276).
                    // The distance column is the exception, starting 28 right of its icon
                    // (322/350).
                    x = 148f;
                    RectF destRect = new RectF(x, iconTop, x + baselineOffset - 2f, yNext);
                    canvas.drawBitmap(cardIcon, cardIconBounds, destRect, null);

                    x = 206f;
                    destRect = new RectF(x, iconTop, x + baselineOffset - 2f, yNext);
                    canvas.drawBitmap(borderIcon, borderIconBounds, destRect, null);

                    x = 264f;
                    destRect = new RectF(x, iconTop, x + baselineOffset - 2f, yNext);
                    canvas.drawBitmap(cardIconAlt, cardIconAltBounds, destRect, null);

                    x = 322f;
                    // This box is the same width as the other three icons, written with the
                    // literal x.
                    destRect = new RectF(x, iconTop, baselineOffset + 322f - 2f, yNext);
                    canvas.drawBitmap(borderIconAlt, borderIconAltBounds, destRect, null);

                    // Draw column texts
                    canvas.drawText(ActivityFormatter.formatDuration(entry.drivingTime), 160f, yNext, valuePaint);
                    canvas.drawText(ActivityFormatter.formatDuration(entry.restTime), 218f, yNext, valuePaint);
                    canvas.drawText(ActivityFormatter.formatDuration(entry.availabilityTime), 276f, yNext, valuePaint);
                    canvas.drawText(ActivityFormatter.formatDuration(entry.workTime), 350f, yNext, valuePaint);
                }

                // Compute position for first row
                float rowY = yNext + lineHeight;
                // Detail rows are indented 10 past the 28 margin.
                float indent = 38f;
                ActivityCountry.SlotType cardType = ActivityCountry.SlotType.Card;
                ActivityCountry.SlotType borderType = ActivityCountry.SlotType.Border;

                // The row is reserved even when slotType is neither Card nor Border, leaving it
                // blank.
                if (draw) {
                    if (entry.startSlot.equals(borderType)) {
                        String extra = context.getString(2131821535);
                        String homeText = context.getString(2131821533, extra, entry.startCountry, ActivityFormatter.formatOdometer(entry.startIndex));
                        canvas.drawText(homeText, indent, rowY, valuePaint);
                    }

                    if (entry.startSlot.equals(cardType)) {
                        String feature = context.getString(2131821536);
                        String refText = context.getString(2131821533, feature, entry.startCountry, ActivityFormatter.formatOdometer(entry.startIndex));
                        canvas.drawText(refText, indent, rowY, valuePaint);
                    }
                }

                // Compute position for second row
                rowY = rowY + lineHeight;

                if (draw) {
                    boolean noSecondName = entry.endCountry.isEmpty();
                    ActivityCountry.SlotType otherType = entry.endType;

                    // With an empty second name, the single-argument fallback string is used
                    // instead of the three-argument line.
                    if (!noSecondName) {
                        // Build line with second name and detail
                        if (otherType.equals(borderType)) {
                            String linkText = context.getString(2131821533, context.getString(2131821538), entry.endCountry, ActivityFormatter.formatOdometer(entry.endIndex));
                            canvas.drawText(linkText, indent, rowY, valuePaint);
                        }

                        if (entry.endType.equals(cardType)) {
                            String linkText = context.getString(2131821533, context.getString(2131821539), entry.endCountry, ActivityFormatter.formatOdometer(entry.endIndex));
                            canvas.drawText(linkText, indent, rowY, valuePaint);
                        }
                    } else {
                        // Fallback line when there is no second name
                        if (otherType.equals(borderType)) {
                            String args = context.getString(2131821534, context.getString(2131821538));
                            canvas.drawText(args, indent, rowY, valuePaint);
                        }

                        if (entry.endType.equals(cardType)) {
                            String args = context.getString(2131821534, context.getString(2131821539));
                            canvas.drawText(args, indent, rowY, valuePaint);
                        }
                    }
                }

                // Extra row when both names match
                if (entry.startCountry.equals(entry.endCountry)) {
                    // This is also true when both names are empty, which adds the fourth row.
                    rowY += lineHeight;
                    if (draw) {
                        String infoText = context.getString(2131821532, ActivityFormatter.formatOdometer(entry.indexDifference));
                        canvas.drawText(infoText, indent, rowY, valuePaint);
                    }
                }

                return rowY;
            }
            default:
                // Other kinds are neither drawn nor given any height.
                return y;
        }
    }
}
