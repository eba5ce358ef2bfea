/*
 * Finds DashboardActivity's annotated views in a given layout and assigns them to its fields, then
 * clears those fields on unbind. Each lookup fails with the quoted field description if the id is
 * missing or the view has another type. No click handlers are bound here, so unbind only sets
 * fields to null, and calling it twice throws.
 */
package com.galsavel.activities;

import android.support.constraint.Group;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsavel.R;

public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    target.srlProgress = Utils.findRequiredViewAsType(source, R.id.srl_progress, "field 'srlProgress'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.groupEmptyView = Utils.findRequiredViewAsType(source, R.id.group_empty_view, "field 'groupEmptyView'", Group.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbarTextViewTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textView_title, "field 'toolbarTextViewTitle'", TextView.class);
    target.ivEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_view, "field 'ivEmptyView'", ImageView.class);
    target.tvEmptyMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_message, "field 'tvEmptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardActivity target = this.target;
    // target also serves as the bound flag: it is null after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srlProgress = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.groupEmptyView = null;
    target.relativeLayout = null;
    target.coordinatorLayout = null;
    target.toolbarTextViewTitle = null;
    target.ivEmptyView = null;
    target.tvEmptyMessage = null;
  }
}
