/*
 * Looks up the two annotated RegisterActivity views by id within the source view and assigns them
 * to its fields, throwing if either is missing or has the wrong type. unbind nulls both fields and
 * drops the target.
 */
package com.galsavel.activities;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsavel.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.edittextRegistrationId = Utils.findRequiredViewAsType(source, R.id.edittext_registration_id, "field 'edittextRegistrationId'", EditText.class);
        target.tilRegistrationId = Utils.findRequiredViewAsType(source, R.id.til_registration_id, "field 'tilRegistrationId'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // A second unbind finds the target already null and fails loudly instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edittextRegistrationId = null;
        target.tilRegistrationId = null;
    }
}
