/*
 * Connects the eight annotated views of a PdfActivity to their layout views, looking each up by id
 * and checking its type. The constructor fills every field at once. unbind nulls them all and can
 * run only once.
 */
package com.galsavel.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsavel.R;

public class PdfActivity_ViewBinding implements Unbinder {
  private PdfActivity target;

  /**
   * Each lookup fails at bind time if the id is missing from the layout or the view has a
   * different type, naming the field in the error.
   */
  public PdfActivity_ViewBinding(PdfActivity target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    target.toolbarTextViewTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textView_title, "field 'toolbarTextViewTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.recyclerVideo = Utils.findRequiredViewAsType(source, R.id.recyclerVideo, "field 'recyclerVideo'", RecyclerView.class);
    target.relativePriscriptionVideo = Utils.findRequiredViewAsType(source, R.id.relativePriscriptionVideo, "field 'relativePriscriptionVideo'", RelativeLayout.class);
    target.relativeHeading = Utils.findRequiredViewAsType(source, R.id.relativeHeading, "field 'relativeHeading'", RelativeLayout.class);
    target.imgBtnExpended = Utils.findRequiredViewAsType(source, R.id.imgBtnExpended, "field 'imgBtnExpended'", ImageView.class);
  }

  @Override
  public void unbind() {
    PdfActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.toolbarTextViewTitle = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.recyclerVideo = null;
    target.relativePriscriptionVideo = null;
    target.relativeHeading = null;
    target.imgBtnExpended = null;
  }
}
