/*
 * Renders a driver-card work report onto Android canvases, apparently one page at a time: a header
 * with the card holder's details and the export period, a list of work entries, and a footer with
 * the page number and the render time. The constructor builds all the paints once and measures
 * their line heights, and every draw method then reuses them. Each drawing method takes a y
 * position and returns the next free y, so a caller can stack header, entries and footer down a
 * page. Every x position is offset by a fixed left margin of 28.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.Assertions;
import unnamed.DateUtils;
import unnamed.PaintUtils;
import unnamed.ResourceUtils;
import unnamed.StringUtil;
import unnamed.VersionInfo;
import unnamed.WorkEntry;

/**
 * Holds the report data and the text styles shared by all pages; every field is set once in the
 * constructor.
 */
public final class PdfReportRenderer {
   public final ArrayList<WorkEntry> items;
   public final Context context;
   public final CardData.CardHolder driverCard;
   public final ZonedDateTime startTime;
   public final ZonedDateTime endTime;
   public final String zoneId;
   public final Paint titlePaint;
   public final Paint textPaint;
   public final Paint centerPaint;
   public final Paint markPaint;
   public final Paint labelPaint;
   public final Paint smallPaint;
   public final Paint smallCenterPaint;
   public final Paint smallRightPaint;
   public final Paint detailPaint;
   public final Paint linePaint;
   /**
    * Full line heights (descent minus ascent) of the matching paints, used as the vertical step
    * between text baselines.
    */
   public final float titleHeight;
   public final float textHeight;
   public final float labelHeight;
   public final float smallHeight;

   public PdfReportRenderer(Context context, ArrayList<WorkEntry> items, ZonedDateTime startTime, ZonedDateTime endTime, CardData.CardHolder driverCard) {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, so the text paints draw smoothed glyphs; the line paint
      // is created without it.
      this.titlePaint = new Paint(1);
      this.textPaint = new Paint(1);
      this.centerPaint = new Paint(1);
      this.markPaint = new Paint(1);
      this.labelPaint = new Paint(1);
      this.smallPaint = new Paint(1);
      this.smallCenterPaint = new Paint(1);
      this.smallRightPaint = new Paint(1);
      this.detailPaint = new Paint(1);
      Paint thickPaint = new Paint();
      this.linePaint = new Paint();
      this.context = context;
      this.items = items;
      this.startTime = startTime;
      this.endTime = endTime;
      this.driverCard = driverCard;
      this.zoneId = DateUtils.zone.getId();
      Typeface default_bold = Typeface.SANS_SERIF;
      // Style 1 is Typeface.BOLD, applied to the sans-serif family for the title only.
      this.titlePaint.setTypeface(Typeface.create(default_bold, 1));
      this.titlePaint.setColor(-16777216);
      this.titlePaint.setTextSize(15.0F);
      PaintUtils.alignAndColor(this.titlePaint, Paint.Align.LEFT, this.labelPaint, -16777216);
      this.labelPaint.setTextSize(10.0F);
      this.labelPaint.setTextAlign(Paint.Align.LEFT);
      this.textPaint.setTypeface(default_bold);
      this.textPaint.setColor(-16777216);
      this.textPaint.setTextSize(10.0F);
      this.textPaint.setTextAlign(Paint.Align.LEFT);
      this.centerPaint.setTypeface(default_bold);
      this.centerPaint.setColor(-16777216);
      this.centerPaint.setTextSize(10.0F);
      PaintUtils.alignAndColor(this.centerPaint, Paint.Align.CENTER, this.markPaint, -16777216);
      this.markPaint.setTextSize(10.0F);
      PaintUtils.alignAndColor(this.markPaint, Paint.Align.RIGHT, this.smallPaint, -7829368);
      this.smallPaint.setTextSize(7.0F);
      this.smallPaint.setTextAlign(Paint.Align.LEFT);
      this.smallCenterPaint.setTypeface(default_bold);
      this.smallCenterPaint.setColor(-7829368);
      this.smallCenterPaint.setTextSize(7.0F);
      this.smallCenterPaint.setTextAlign(Paint.Align.CENTER);
      this.smallRightPaint.setTypeface(default_bold);
      this.smallRightPaint.setColor(-7829368);
      this.smallRightPaint.setTextSize(7.0F);
      this.smallRightPaint.setTextAlign(Paint.Align.RIGHT);
      this.detailPaint.setTypeface(default_bold);
      this.detailPaint.setColor(-7829368);
      this.detailPaint.setTextSize(10.0F);
      this.detailPaint.setTextAlign(Paint.Align.LEFT);
      // The ascent is negative, so descent minus ascent gives the whole glyph height of one line.
      Paint.FontMetrics m = this.titlePaint.getFontMetrics();
      this.titleHeight = m.descent - m.ascent;
      m = this.textPaint.getFontMetrics();
      this.textHeight = m.descent - m.ascent;
      m = this.labelPaint.getFontMetrics();
      this.labelHeight = m.descent - m.ascent;
      m = this.smallPaint.getFontMetrics();
      this.smallHeight = m.descent - m.ascent;
      thickPaint.setColor(-16777216);
      thickPaint.setStrokeWidth(3.0F);
      thickPaint.setStyle(Paint.Style.STROKE);
      this.linePaint.setColor(-7829368);
      this.linePaint.setStrokeWidth(1.0F);
      this.linePaint.setStyle(Paint.Style.STROKE);
   }

   /**
    * Draws the title, four label lines and a centred period line from y 28 downward, and returns
    * the y where content may start.
    */
   public final float drawHeader(Canvas c, float width) {
      float e = 28.0F;
      // The y value is advanced before drawing because drawText takes the baseline, not the top of
      // the text.
      c.drawText(this.driverCard.getTitle(), 28.0F, e += this.titleHeight, this.titlePaint);
      e += this.labelHeight;
      StringBuilder builder = new StringBuilder();
      ResourceUtils.appendString(this.context, R.string.common_fullname, builder, " ");
      c.drawText(builder.append(this.driverCard.getFullName()).toString(), 28.0F, e, this.labelPaint);
      e += this.labelHeight;
      c.drawText(Assertions.label(this.context, R.string.common_card_number, " ").append(this.driverCard.cardNumber).toString(), 28.0F, e, this.labelPaint);
      e += this.labelHeight;
      c.drawText(Assertions.label(this.context, R.string.common_activedate, " ").append(CardData.formatExpiry(this.driverCard, true)).toString(), 28.0F, e, this.labelPaint);
      e += this.labelHeight;
      c.drawText(Assertions.label(this.context, R.string.common_timezone, " ").append(this.zoneId).toString(), 28.0F, e, this.labelPaint);
      e += this.textHeight;
      // The x value width / 2 + 28 is the horizontal centre of the content area, which runs from
      // 28 to 28 + width.
      c.drawText(Assertions.label(this.context, R.string.menu_export_period, ": ").append(DateUtils.formatDate(this.startTime)).append(" - ").append(DateUtils.formatDate(this.endTime)).toString(), width / 2 + 28.0F, e, this.centerPaint);
      // A third of a small line is added as a gap below the period line.
      return e + this.smallHeight / 3;
   }

   /**
    * Draws a separator at the given bottom, then three small texts on one baseline placed at the
    * left edge, the centre and the right edge.
    */
   public final void drawFooter(Canvas c, float bottom, float width, int page) {
      c.drawLine(28.0F, bottom, 28.0F + width, bottom, this.linePaint);
      float y = this.smallHeight + 4.0F + bottom;
      c.drawText("Powered by ExampleSoft (" + VersionInfo.getVersionName(this.context) + ")", 28.0F, y, this.smallPaint);
      c.drawText(this.context.getString(R.string.common_page) + " " + page, width / 2 + 28.0F, y, this.smallCenterPaint);
      // The timestamp is taken when the footer is drawn, so each page shows its own render time.
      c.drawText(DateUtils.formatDateTime(ZonedDateTime.now(DateUtils.zone)), 28.0F + width, y, this.smallRightPaint);
   }

   /**
    * When draw is false nothing is painted but the same y is returned, so a caller can measure an
    * entry before deciding whether it fits the page; a null item yields the empty-table message
    * instead.
    */
   public final float drawEntry(Canvas c, boolean draw, float top, float width, WorkEntry item) {
      float y = top + this.textHeight;
      if (item != null) {
         WorkEntry.Severity severity = item.severity;
         String mark = "";
         // Entries from source OTHER always get "!"; otherwise the mark has one to four stars by
         // severity, or stays empty for any other severity.
         if (!item.source.equals(WorkEntry.Source.OTHER)) {
            if (severity.equals(WorkEntry.Severity.MI)) {
               mark = "*";
            }

            if (severity.equals(WorkEntry.Severity.SI)) {
               mark = "**";
            }

            if (severity.equals(WorkEntry.Severity.VSI)) {
               mark = "***";
            }

            if (severity.equals(WorkEntry.Severity.MSI)) {
               mark = "****";
            }
         } else {
            mark = "!";
         }

         String cellText = item.getTitle(this.context);

         // move trailing words to a second line while the text is wider than 80% of the width
         int space;
         String overflow;
         // Each pass moves the last word, with its leading space, to the front of the overflow. A
         // single word, or text whose only space is at index 0, is never split. For example,
         // "Driving time exceeded" could become "Driving time" with overflow " exceeded". The
         // overflow is not wrapped again.
         for(overflow = ""; cellText.lastIndexOf(' ') > 0 && this.textPaint.measureText(cellText) > width * 0.8; cellText = cellText.substring(0, space)) {
            space = cellText.lastIndexOf(' ');
            String word = cellText.substring(space);
            overflow = word + overflow;
         }

         if (draw) {
            // The separator sits one line below top, above the entry's first text line.
            c.drawLine(28.0F, y, 28.0F + width, y, this.linePaint);
         }

         y += this.textHeight;
         if (draw) {
            c.drawText(cellText, 28.0F, y, this.textPaint);
         }

         if (draw) {
            // The mark goes at the right edge of the content area, on the same baseline as the
            // first title line.
            c.drawText(mark, 28.0F + width, y, this.markPaint);
         }

         // An overflow line adds one extra line height. With a line height of 12 an entry returns
         // top + 48, or top + 60 when it wraps.
         if (!overflow.isEmpty()) {
            y += this.textHeight;
            if (draw) {
               c.drawText(overflow, 28.0F, y, this.textPaint);
            }
         }

         y += this.textHeight;
         if (draw) {
            c.drawText(item.getTimeText(), 28.0F, y, this.textPaint);
         }

         y += this.textHeight;
         if (draw) {
            // The description is passed through StringUtil.localizeTokens before drawing and uses
            // the detail paint.
            c.drawText(StringUtil.localizeTokens(this.context, item.getDescription(this.context)), 28.0F, y, this.detailPaint);
         }

         return y;
      } else {
         // The empty placeholder takes a separator and one text line, ending at top plus two line
         // heights.
         if (draw) {
            c.drawLine(28.0F, y, 28.0F + width, y, this.linePaint);
         }

         y += this.textHeight;
         if (draw) {
            c.drawText(this.context.getString(R.string.readerdetail_datatable_empty), 28.0F, y, this.textPaint);
         }

         return y;
      }
   }
}
