/*
 * getSize reads the paint's metrics into a reused FontMetricsInt. It takes the font height from
 * them and divides it by the value in table slot 14 to get scale. It multiplies the value in slot
 * 12 by that scale to get cachedWidth. It then copies the vertical metrics into the caller's fm
 * and returns the width.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.core.util.Preconditions;

import java.nio.ByteBuffer;

// Span whose size is taken from the rasterizer's metadata, scaled to the font height of the paint
public abstract class RasterizedTextSpan extends ReplacementSpan {

    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    /**
     * -1 until getSize first runs; after that, the last computed width, narrowed to short.
     */
    public short cachedWidth = -1;

    public float scale = 1.0f;

    public final EmojiEntry rasterizer;

    public RasterizedTextSpan(EmojiEntry rasterizer) {
        Preconditions.checkNotNull(rasterizer, "rasterizer cannot be null");

        this.rasterizer = rasterizer;
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt fontMetrics = this.fontMetrics;
        paint.getFontMetricsInt(fontMetrics);
        // Ascent is negative, so an ascent of -80 and a descent of 20 give a height of 100.
        float scaleY = Math.abs(fontMetrics.descent - fontMetrics.ascent) * 1.0f;
        EmojiEntry rasterizer = this.rasterizer;
        TableView table = rasterizer.getTable();
        int sizeOffset = table.fieldOffset(14);
        // A missing slot reads as 0 here.
        short fontWidth = sizeOffset != 0 ? ((ByteBuffer) table.buffer).getShort(sizeOffset + table.position) : (short) 0;
        // A height of 100 over a stored 50 gives a scale of 2.0.
        scale = scaleY / (float) fontWidth;
        table = rasterizer.getTable();
        sizeOffset = table.fieldOffset(14);
        if (sizeOffset != 0) {
            ((ByteBuffer) table.buffer).getShort(sizeOffset + table.position);
        }
        table = rasterizer.getTable();
        int widthOffset = table.fieldOffset(12);
        short width = widthOffset != 0 ? ((ByteBuffer) table.buffer).getShort(widthOffset + table.position) : (short) 0;
        // A stored 30 at scale 2.0 gives 60; the float is cut toward zero to an int, then narrowed
        // to short.
        cachedWidth = (short) (int) ((float) width * scale);
        // fm is null when the caller wants only the width; otherwise it gets the paint's own line
        // metrics, so the span takes the font's height.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent;
            fm.descent = fontMetrics.descent;
            fm.top = fontMetrics.top;
            fm.bottom = fontMetrics.bottom;
        }

        return cachedWidth;
    }
}
