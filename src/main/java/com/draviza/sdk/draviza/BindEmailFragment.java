/*
 * Email screen inside the account center: onAttach keeps the host, onCreate reads the action and
 * token once, onCreateView finds the views and titles the screen, and onActivityCreated wires the
 * three buttons to onClick. onClick sends a code, or checks the input and then verifies or binds,
 * choosing the AccountApi call by action. Every answer arrives on the main thread, where it shows
 * a toast, pops this screen or replaces it with the phone screen.
 */
package com.draviza.sdk.draviza;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.common.BaseFragment;
import com.draviza.sdk.draviza.callback.BindEmailCallback;
import com.draviza.sdk.draviza.callback.RegisterVerifyCallback;
import com.draviza.sdk.draviza.callback.ValidatedTokenCallback;

/**
 * Screen for the email flows named by the "action" argument: "verifyEmail" verifies the bound
 * email and opens BindPhoneFragment with "changePhone" and the returned validatedToken; any other
 * value binds a new email with the validatedToken of the arguments. The host must be an
 * AccountCenterActivity.
 */
public class BindEmailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The value MAPIAccountActivity expects in its "fragment" extra to open this screen.
     */
    public static final String CLASS_NAME = BindEmailFragment.class.getName();

    /**
     * Set on each attach; the cast throws ClassCastException for any other host.
     */
    AccountCenterActivity activity;

    private LinearLayout backLayout;
    private Button getCodeButton;
    private EditText emailEditText;
    private EditText verifyCodeEditText;
    private Button bindButton;

    /**
     * Both stay empty without arguments, which selects binding and sends an empty validatedToken.
     */
    private String action = "";
    private String validatedToken = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AccountCenterActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes: onCreate does not run again, so action and
        // validatedToken keep their values, while onAttach assigns the new host.
        setRetainInstance(true);

        if (getArguments() != null) {
            action = getArguments().getString("action", "");
            validatedToken = getArguments().getString("validatedToken", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bbg_fragment_bind_email_layout, null, false);

        backLayout = rootView.findViewById(R.id.back_layout);
        getCodeButton = rootView.findViewById(R.id.get_email_verify_code_btn);
        emailEditText = rootView.findViewById(R.id.email_edit_text);
        verifyCodeEditText = rootView.findViewById(R.id.verify_code_edit_text);
        bindButton = rootView.findViewById(R.id.bind_email_button);

        TextView titleView = rootView.findViewById(R.id.title_view);
        // Title and flow both follow action, compared exactly, so only "verifyEmail" selects
        // verification.
        titleView.setText("verifyEmail".equals(action) ? R.string.bbg_text_verify_email : R.string.bbg_text_bind_email);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set here because the views exist only after onCreateView.
        backLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            // If this is the last back stack entry, the host activity finishes.
            activity.getSupportFragmentManager().popBackStack();
        } else if (id == R.id.get_email_verify_code_btn) {
            // One callback serves both send calls; the registerToken is ignored, and errors use
            // the longer toast of showError.
            RegisterVerifyCallback callback = new RegisterVerifyCallback() {
                @Override
                public void onSuccess(String registerToken) {
                    showMessage(getString(R.string.bbg_tips_verify_code_sent));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showError(errorMessage);
                }
            };
            // "verifyEmail" sends to the bound email, the server refusing any other.
            if ("verifyEmail".equals(action)) {
                AccountApi.getInstance().sendVerifyEmailCode(activity, emailEditText.getText().toString(), callback);
            } else {
                AccountApi.getInstance().sendBindEmailCode(activity, emailEditText.getText().toString(),
                        validatedToken, callback);
            }
        } else if (id == R.id.bind_email_button) {
            // Input is checked before any request, so an empty or spaced field never reaches the
            // server.
            if (!validateInput()) {
                return;
            }
            if ("verifyEmail".equals(action)) {
                AccountApi.getInstance().verifyEmail(activity, emailEditText.getText().toString(),
                        verifyCodeEditText.getText().toString(), new ValidatedTokenCallback() {
                            @Override
                            public void onSuccess(String validatedToken) {
                                // The token from verification goes to BindPhoneFragment as its
                                // argument, and the phone screen replaces this one without a new
                                // back stack entry.
                                Fragment fragment = new BindPhoneFragment();
                                Bundle args = new Bundle();
                                args.putString("action", "changePhone");
                                args.putString("validatedToken", validatedToken);
                                fragment.setArguments(args);
                                activity.getSupportFragmentManager().beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .replace(R.id.bbg_fragment_account_frame, fragment).commit();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // Errors here use the short toast of showMessage, unlike the
                                // send-code errors.
                                showMessage(errorMessage);
                            }
                        });
            } else {
                AccountApi.getInstance().bindEmail(activity, emailEditText.getText().toString(),
                        verifyCodeEditText.getText().toString(), validatedToken, new BindEmailCallback() {
                            @Override
                            public void onSuccess() {
                                // A successful bind closes the screen the same way as the back
                                // button.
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
        String email = emailEditText.getText().toString();
        String code = verifyCodeEditText.getText().toString();
        if (email.contains(" ") || code.contains(" ")) {
            showMessage(getString(R.string.bbg_tips_text_contains_space));
            return false;
        }

        // Only other whitespace, such as tabs, can remain to be trimmed here, since spaces were
        // rejected above.
        if (email.trim().length() <= 0) {
            showMessage(getString(R.string.bbg_tips_email_can_not_empty));
            return false;
        }

        if (code.trim().length() <= 0) {
            showMessage(getString(R.string.bbg_tips_verify_code_can_not_empty));
            return false;
        }

        return true;
    }
}
