// Stand-in for the unavailable PDF viewer library (com.github.barteksc.pdfviewer): only what the app calls.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    /** Called on a single tap; true when the tap was handled. */
    boolean onTap(MotionEvent e);
}
