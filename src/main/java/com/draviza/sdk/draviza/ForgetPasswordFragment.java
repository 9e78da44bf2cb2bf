/*
 * Collects an email and an account name, checks both locally, and sends them through
 * AccountApi.forgetPassword. On success it shows the server message and pops two back-stack
 * entries, leaving this screen and the one beneath it. On failure it shows the error and stays.
 */
package com.draviza.sdk.draviza;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.draviza.callback.ForgetPasswordCallback;
import com.draviza.sdk.common.BaseFragment;
import com.draviza.sdk.common.MAPIAccountActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = ForgetPasswordFragment.class.getName();
    /**
     * The host must be an MAPIAccountActivity, unlike the other account fragments; the cast in
     * onAttach throws for any other host.
     */
    MAPIAccountActivity activity;

    private LinearLayout backLayout;
    private Button submitButton;
    private EditText emailEdit;
    private EditText accountEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MAPIAccountActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance survives configuration changes while its views are
        // rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bbg_fragment_forget_password_layout, null, false);

        backLayout = rootView.findViewById(R.id.back_layout);
        submitButton = rootView.findViewById(R.id.button);
        emailEdit = rootView.findViewById(R.id.email_edit_text);
        accountEdit = rootView.findViewById(R.id.account_edit_text);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only once the views created in onCreateView exist.
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (id == R.id.button) {
            if (validateInput()) {
                AccountApi.getInstance().forgetPassword(activity, emailEdit.getText().toString(),
                        accountEdit.getText().toString(), new ForgetPasswordCallback() {
                            @Override
                            public void onSuccess(String message) {
                                showMessage(message);
                                // The two pops close this screen and the one that opened it.
                                activity.getSupportFragmentManager().popBackStack();
                                activity.getSupportFragmentManager().popBackStack();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                showMessage(errorMessage);
                            }
                        });
            }
        }
    }

    private boolean validateInput() {
        String email = emailEdit.getText().toString();
        String account = accountEdit.getText().toString();

        // Spaces are rejected up front, so the surrounding \s* in the email pattern never matches
        // a space.
        if (email.contains(" ") || account.contains(" ")) {
            showMessage(getResources().getString(R.string.bbg_tips_text_contains_space));
            return false;
        }

        String regExpr = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern pattern = Pattern.compile(regExpr);
        Matcher matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            showMessage(getResources().getString(R.string.bbg_tips_email_format_error));
            return false;
        }

        // A letter followed by 5 to 17 word characters, so 6 to 18 in total. Example: "user_01"
        // passes and "1user" fails.
        regExpr = "^[a-zA-Z]\\w{5,17}$";
        pattern = Pattern.compile(regExpr);
        matcher = pattern.matcher(account);
        if (!matcher.matches()) {
            showMessage(getResources().getString(R.string.bbg_tips_account_format_error));
            return false;
        }

        return true;
    }
}
