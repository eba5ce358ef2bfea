// Stand-in for android-pdf-viewer's load-complete listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    /** The document is loaded with this many pages. */
    void loadComplete(int nbPages);
}
