/*
 * Connects SearchActivity's view fields and click handler to an inflated layout, and later
 * disconnects them. The constructor looks up each view by id in the given root and stores it into
 * the activity's matching field. For the search button, the cancel button and both mode rows, it
 * also sets a debouncing listener that forwards to the activity's onClick. unbind may run once; it
 * nulls those fields and removes the four listeners through references kept here.
 */
package com.galsavel.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsavel.R;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses its null state to detect a second call.
   */
  private SearchActivity target;

  /**
   * The four clickable views are kept apart from the activity's fields so their listeners can
   * still be removed after those fields are nulled.
   */
  private View viewImagebuttonSearch;

  private View viewImagebuttonCancel;

  private View viewLinByPatientId;

  private View viewLinByName;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the quoted field when the id is absent or
    // the view has another type, so a layout mismatch shows up at bind time.
    target.toolbarTextViewTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textView_title, "field 'toolbarTextViewTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Clickable views are found once, then cast and stored both in the activity field and in a
    // local field here.
    view = Utils.findRequiredView(source, R.id.imagebutton_search, "field 'imagebuttonSearch' and method 'onClick'");
    target.imagebuttonSearch = Utils.castView(view, R.id.imagebutton_search, "field 'imagebuttonSearch'", ImageButton.class);
    viewImagebuttonSearch = view;
    // The debouncing listener ignores a click that arrives while the previous one is still being
    // handled, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edittextSearch = Utils.findRequiredViewAsType(source, R.id.edittext_search, "field 'edittextSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_cancel, "field 'imagebuttonCancel' and method 'onClick'");
    target.imagebuttonCancel = Utils.castView(view, R.id.imagebutton_cancel, "field 'imagebuttonCancel'", ImageButton.class);
    viewImagebuttonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearch'", RelativeLayout.class);
    target.textViewByPatientId = Utils.findRequiredViewAsType(source, R.id.textView_by_patient_id, "field 'textViewByPatientId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_by_patient_id, "field 'linByPatientId' and method 'onClick'");
    target.linByPatientId = Utils.castView(view, R.id.lin_by_patient_id, "field 'linByPatientId'", LinearLayout.class);
    viewLinByPatientId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.textViewByName = Utils.findRequiredViewAsType(source, R.id.textView_by_name, "field 'textViewByName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_by_Name, "field 'linByName' and method 'onClick'");
    target.linByName = Utils.castView(view, R.id.lin_by_Name, "field 'linByName'", LinearLayout.class);
    viewLinByName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.coordinatorLayoutReport = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_report, "field 'coordinatorLayoutReport'", CoordinatorLayout.class);
    target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler_view, "field 'searchRecyclerView'", RecyclerView.class);
    target.toolbarTextViewNoData = Utils.findRequiredViewAsType(source, R.id.toolbar_textView_no_data, "field 'toolbarTextViewNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTextViewTitle = null;
    target.toolbar = null;
    target.imagebuttonSearch = null;
    target.edittextSearch = null;
    target.imagebuttonCancel = null;
    target.layoutSearch = null;
    target.textViewByPatientId = null;
    target.linByPatientId = null;
    target.textViewByName = null;
    target.linByName = null;
    target.coordinatorLayoutReport = null;
    target.searchRecyclerView = null;
    target.toolbarTextViewNoData = null;

    // Listeners are removed last, through the saved views, which drops each view's reference back
    // to the activity.
    viewImagebuttonSearch.setOnClickListener(null);
    viewImagebuttonSearch = null;
    viewImagebuttonCancel.setOnClickListener(null);
    viewImagebuttonCancel = null;
    viewLinByPatientId.setOnClickListener(null);
    viewLinByPatientId = null;
    viewLinByName.setOnClickListener(null);
    viewLinByName = null;
  }
}
