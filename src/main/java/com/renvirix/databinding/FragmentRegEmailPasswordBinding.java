/*
 * Binds the email and password registration step. Its LinearLayout root holds a toolbar, a welcome
 * text, three CustomEditText fields, a single sign-on row with its button, and a continue button.
 * Both inflate overloads end in bind, which casts the root and runs the private constructor to
 * resolve each child once.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;
import com.renvirix.presentation.view.CustomEditText;

/**
 * View binding of R.layout.fragment_reg_email_password, as the build tool would generate it.
 */
public final class FragmentRegEmailPasswordBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView tvWelcome;
    public final CustomEditText etEmail;
    public final CustomEditText etPassword;
    public final CustomEditText etConfirmPassword;
    public final android.widget.LinearLayout llSignUpSso;
    public final android.widget.Button btnSignUpWithSso;
    public final android.widget.Button btnContinue;

    private FragmentRegEmailPasswordBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        tvWelcome = rootView.findViewById(R.id.tv_welcome);
        // The three input fields are declared as CustomEditText, so the views under these ids must
        // be that class or a subclass. Otherwise the cast on assignment throws ClassCastException
        // while binding.
        etEmail = rootView.findViewById(R.id.et_email);
        etPassword = rootView.findViewById(R.id.et_password);
        etConfirmPassword = rootView.findViewById(R.id.et_confirm_password);
        llSignUpSso = rootView.findViewById(R.id.ll_sign_up_sso);
        btnSignUpWithSso = rootView.findViewById(R.id.btn_sign_up_with_sso);
        btnContinue = rootView.findViewById(R.id.btn_continue);
    }

    @Override
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent gives the root no layout params from a container, and the false flag avoids
     * addView on it.
     */
    public static FragmentRegEmailPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentRegEmailPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_reg_email_password, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentRegEmailPasswordBinding bind(View rootView) {
        return new FragmentRegEmailPasswordBinding((android.widget.LinearLayout) rootView);
    }
}
