/*
 * Lets the user change the password by checking the old, new and confirm fields locally and then
 * calling AccountApi.changePassword with the old and new values and the validated token from the
 * arguments. On success the server message is shown and the fragment pops itself; on failure the
 * error is shown and the screen stays open.
 */
package com.draviza.sdk.draviza;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.draviza.callback.PasswordChangeCallback;
import com.draviza.sdk.common.BaseFragment;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = ChangePasswordFragment.class.getName();
    /**
     * The host must be an AccountCenterActivity; the cast in onAttach enforces this.
     */
    AccountCenterActivity activity;

    private LinearLayout backLayout;
    private Button changeButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Comes from the arguments given by the phone verification step; it stays empty when no
     * arguments are passed.
     */
    private String validatedToken = "";
    private String action;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AccountCenterActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the token survives configuration changes while the views are recreated.
        setRetainInstance(true);

        if (getArguments() != null) {
            action = getArguments().getString("action", "");
            validatedToken = getArguments().getString("validatedToken", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bbg_fragment_change_password_layout, null, false);

        backLayout = rootView.findViewById(R.id.back_layout);
        changeButton = rootView.findViewById(R.id.change_password_button);
        oldPasswordEdit = rootView.findViewById(R.id.old_password_edit_text);
        newPasswordEdit = rootView.findViewById(R.id.new_password_edit_text);
        confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit_text);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only once the views from onCreateView exist.
        backLayout.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (id == R.id.change_password_button) {
            if (validateInput()) {
                // The confirm field is only checked locally and is not sent.
                AccountApi.getInstance().changePassword(activity, oldPasswordEdit.getText().toString(),
                        newPasswordEdit.getText().toString(), validatedToken, new PasswordChangeCallback() {
                            @Override
                            public void onSuccess(String message) {
                                showMessage(message);
                                activity.getSupportFragmentManager().popBackStack();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                showMessage(errorMessage);
                            }
                        });
            }

            // The keyboard is hidden whether or not validation passed.
            hideSoftInput(v);
        }
    }

    public void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order: all three fields at least 6 characters after trimming, new equals
     * confirm, then the stricter pattern on the new password.
     */
    private boolean validateInput() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (oldPassword.trim().length() < 6 || newPassword.trim().length() < 6 || confirmPassword.trim().length() < 6) {
            Toast.makeText(activity, getResources().getString(R.string.bbg_tips_password_format_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(activity, getResources().getString(R.string.bbg_tips_confirm_password_different), Toast.LENGTH_SHORT).show();
            return false;
        }

        // 8 to 20 characters from letters, digits and the listed symbols, and not all digits, all
        // lowercase, all uppercase or all symbols. Example: "abcdefgh" fails as all lowercase,
        // while "abcd1234" passes; a 6 or 7 character password gets past the first check but fails
        // here.
        if (!newPassword.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,20}$")) {
            Toast.makeText(activity, getString(R.string.bbg_tips_password_format_wrong), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


}
