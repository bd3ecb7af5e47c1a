// STAND-IN (test only, stubs/): the platform's PDF writer (android.graphics.pdf.PdfDocument), as a Robolectric shadow; see the class comment below.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the platform's PDF writer, whose native code Robolectric does not run
 * (PdfDocument is "closed" from the start there). Pages get a canvas that keeps the text drawn on
 * it; writeTo writes a minimal PDF file: a header, the number of pages, then that text, one
 * string a line. Use with @Config(shadows = ShadowPdfDocument.class).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final ArrayList<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();

    /** A canvas that draws nothing and keeps the text. */
    public static final class TextCanvas extends Canvas {
        public final StringBuilder text;

        public TextCanvas(StringBuilder text) {
            this.text = text;
        }

        @Override
        public void drawText(String string, float x, float y, Paint paint) {
            text.append(string).append('\n');
        }
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
        pages.add(pageInfo);
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new TextCanvas(text), pageInfo);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // As the platform's writer (Skia), a document without pages writes nothing.
        if (pages.isEmpty()) {
            return;
        }
        out.write(("%PDF-1.4\n% pages: " + pages.size() + "\n" + text + "%%EOF\n").getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    /**
     * close and finishPage check and change nothing here, so startPage and writeTo still work
     * after close or with a page left open, where the platform's PdfDocument throws
     * IllegalStateException.
     */
    @Implementation
    protected void close() {
    }
}
