// Stand-in for the unavailable PDF viewer library (com.github.barteksc.pdfviewer): it does not render
// PDF content. It reads the file, counts its pages, reports them to the page-change listener, draws
// the current page number and turns pages on horizontal swipes.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    // A page object: "/Type /Page" not followed by "s" (that would be the /Pages tree node).
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private float zoom = 1f;
    private Configurator config;
    private float downX;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void useBestQuality(boolean bestQuality) {
        paint.setFilterBitmap(bestQuality);
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void resetZoom() {
        zoomTo(1f);
    }

    /** Redraws the current page at the current zoom. */
    public void loadPages() {
        invalidate();
    }

    /** Number of page objects in the PDF file (0 when unreadable or not a PDF). */
    static int countPages(File file) throws IOException {
        // ISO-8859-1 keeps every byte, so binary streams do not disturb the search.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) return 0;
        int n = 0;
        Matcher m = PAGE_OBJECT.matcher(text);
        while (m.find()) n++;
        return n;
    }

    private void showPage(int page) {
        if (pageCount == 0) return;
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        invalidate();
        if (config != null && config.pageChangeListener != null) {
            config.pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float slop = 48 * getResources().getDisplayMetrics().density;
                if (config != null && config.swipe && Math.abs(dx) > slop) {
                    showPage(dx < 0 ? currentPage + 1 : currentPage - 1);
                } else if (config != null && config.tapListener != null) {
                    config.tapListener.onTap(event);
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (config == null) return;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(18 * zoom * getResources().getDisplayMetrics().scaledDensity);
        String label = pageCount > 0 ? (currentPage + 1) + " / " + pageCount : "PDF";
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** Collects the options given with the chained calls; load() applies them. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener pageChangeListener;
        private OnTapListener tapListener;
        private boolean swipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        public Configurator onPageChange(OnPageChangeListener listener) { pageChangeListener = listener; return this; }
        public Configurator onTap(OnTapListener listener) { tapListener = listener; return this; }
        public Configurator enableSwipe(boolean enable) { swipe = enable; return this; }
        // Layout and rendering options; the stand-in draws no page content, so they have no
        // effect (swipes always turn pages horizontally).
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator pageFitPolicy(FitPolicy policy) { return this; }
        public Configurator enableDoubletap(boolean enable) { return this; }
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        public Configurator enableAntialiasing(boolean enable) { return this; }
        public Configurator fitEachPage(boolean fit) { return this; }
        public Configurator autoSpacing(boolean auto) { return this; }
        public Configurator pageSnap(boolean snap) { return this; }
        public Configurator pageFling(boolean fling) { return this; }

        /** Reads the file, counts its pages and shows the default page. */
        public void load() {
            config = this;
            try {
                pageCount = countPages(file);
            } catch (IOException e) {
                pageCount = 0;
            }
            currentPage = 0;
            // As the library does, pages are reported on the UI thread whichever thread loads.
            post(() -> showPage(defaultPage));
        }
    }
}
