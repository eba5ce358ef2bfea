// Stand-in for android-pdf-viewer's load-complete listener, under the name its caller uses.
package com.github.barteksc.pdfviewer.b;

public interface c {
    /** The document is loaded with this many pages. */
    void a(int nbPages);
}
