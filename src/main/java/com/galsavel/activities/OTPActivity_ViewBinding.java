/*
 * Links OTPActivity's textViewOtpLabel to the TextView with id textView_otp_label inside the given
 * view, and sets the field back to null on unbind.
 */
package com.galsavel.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsavel.R;

public class OTPActivity_ViewBinding implements Unbinder {
  private OTPActivity target;

  public OTPActivity_ViewBinding(OTPActivity target, View source) {
    this.target = target;

    target.textViewOtpLabel = Utils.findRequiredViewAsType(source, R.id.textView_otp_label, "field 'textViewOtpLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    OTPActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewOtpLabel = null;
  }
}
