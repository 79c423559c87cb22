// Stand-in for the unavailable PDF viewer library (com.github.barteksc.pdfviewer): only what the app calls.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is zero-based; pageCount is the number of pages of the document. */
    void onPageChanged(int page, int pageCount);
}
