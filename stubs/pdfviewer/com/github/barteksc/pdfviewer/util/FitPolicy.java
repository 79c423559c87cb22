// Stand-in for the unavailable PDF viewer library (com.github.barteksc.pdfviewer): only what the app calls.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
