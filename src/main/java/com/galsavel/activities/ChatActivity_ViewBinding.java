/*
 * Connects ChatActivity's annotated fields and click handlers to the views in a given layout, and
 * releases them again. The constructor looks up each id in source and fails with the quoted
 * description if a view is missing or has another type. It assigns each field and attaches
 * debounced click listeners to the date, prescription and send views. unbind reverses all of this
 * and may be called only once.
 */
package com.galsavel.activities;

import android.support.constraint.Group;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsavel.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * The three clickable views are kept here so unbind can still remove their listeners after the
   * target's fields are cleared.
   */
  private View viewImagebuttonSend;

  private View viewTextViewDate;

  private View viewTextViewViewPrescription;

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Uses findRequiredView and then castView, rather than findRequiredViewAsType, because this
    // view is also kept as a plain View for its listener.
    view = Utils.findRequiredView(source, R.id.textView_date, "field 'textViewDate' and method 'onClick'");
    target.textViewDate = Utils.castView(view, R.id.textView_date, "field 'textViewDate'", TextView.class);
    viewTextViewDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Routes to onClick(View), which opens the prescription for both this view and the
        // prescription text.
        target.onClick(clickedView);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.ivEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_view, "field 'ivEmptyView'", ImageView.class);
    target.tvEmptyMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_message, "field 'tvEmptyMessage'", TextView.class);
    target.groupEmptyView = Utils.findRequiredViewAsType(source, R.id.group_empty_view, "field 'groupEmptyView'", Group.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.textView_view_prescription, "field 'textViewViewPrescription' and method 'onClick'");
    target.textViewViewPrescription = Utils.castView(view, R.id.textView_view_prescription, "field 'textViewViewPrescription'", TextView.class);
    viewTextViewViewPrescription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.toolbarTextViewTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textView_title, "field 'toolbarTextViewTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imagebutton_send, "field 'imagebuttonSend' and method 'onClick'");
    target.imagebuttonSend = Utils.castView(view, R.id.imagebutton_send, "field 'imagebuttonSend'", ImageButton.class);
    viewImagebuttonSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The send button calls the no-argument onClick, which reads and sends the typed message.
        target.onClick();
      }
    });
    target.editTextMessage = Utils.findRequiredViewAsType(source, R.id.editText_message, "field 'editTextMessage'", EditText.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textViewDate = null;
    target.recyclerView = null;
    target.relativeLayout = null;
    target.ivEmptyView = null;
    target.tvEmptyMessage = null;
    target.groupEmptyView = null;
    target.coordinatorLayout = null;
    target.textViewViewPrescription = null;
    target.toolbarTextViewTitle = null;
    target.imagebuttonSend = null;
    target.editTextMessage = null;

    // The listeners are removed so these views no longer reach the activity through them.
    viewTextViewDate.setOnClickListener(null);
    viewTextViewDate = null;
    viewTextViewViewPrescription.setOnClickListener(null);
    viewTextViewViewPrescription = null;
    viewImagebuttonSend.setOnClickListener(null);
    viewImagebuttonSend = null;
  }
}
