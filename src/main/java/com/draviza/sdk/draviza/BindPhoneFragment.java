/*
 * Lets the user bind, change or verify a phone number, depending on the "action" argument, in two
 * steps: fetch a code, then submit it. Pressing the get-code button first looks up the bound phone
 * through AccountApi, then sends a bind or verify code; on success it saves a RegisterVerify and
 * starts a one-second countdown that locks the button. Pressing submit either binds the number
 * with the stored area code and validated token, or verifies the phone and opens the next account
 * screen with the token it gets back. The fragment is retained, so its fields survive view
 * re-creation while CountdownHandler is stopped in onDestroyView.
 */
package com.draviza.sdk.draviza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.RegisterVerify;
import com.draviza.sdk.draviza.callback.BindPhoneCallback;
import com.draviza.sdk.draviza.callback.RegisterVerifyCallback;
import com.draviza.sdk.draviza.callback.ValidatedTokenCallback;
import com.draviza.sdk.draviza.callback.VerifyCodeCallback;
import com.draviza.sdk.util.AccountStore;
import com.draviza.sdk.util.CountdownTimer;
import com.draviza.sdk.common.BaseFragment;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = BindPhoneFragment.class.getName();

    /**
     * Set in onAttach; the host must be an AccountCenterActivity or the cast there throws.
     */
    AccountCenterActivity activity;

    private LinearLayout backLayout;
    private Button getCodeButton;
    private TextView regionCodeSelector;
    private EditText phoneEditText;
    private EditText verifyCodeEditText;
    private Button bindButton;

    private TextView titleView;

    /**
     * One of "bindPhone", "changePhone", "verifyPhone", or another value that takes the verify
     * path and decides which screen follows verification.
     */
    private String action = "";
    /**
     * Sent with bind requests; taken from the arguments, and replaced by the token from
     * fetchBoundPhone only when the action is "bindPhone".
     */
    private String validatedToken = "";
    /**
     * Area code of the last code that was sent, not of the current picker choice; it stays empty
     * until a send succeeds.
     */
    private String areaCode = "";

    private String[] regionList;
    private CountdownHandler countdownHandler;

    /**
     * Defaults to 0 and is only used once the selector no longer shows its placeholder text, which
     * happens only after a pick.
     */
    private int regionIndex; // the index of selected region

    /**
     * Persisted through AccountStore so a countdown already running can resume when the fragment
     * is created again.
     */
    private RegisterVerify registerVerify;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AccountCenterActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps action, tokens, regionIndex and the countdown state across
        // configuration changes; only the views are rebuilt.
        setRetainInstance(true);

        if (getArguments() != null) {
            action = getArguments().getString("action", "");
            validatedToken = getArguments().getString("validatedToken", "");
        }

        // A stored region list wins; the bundled resource array is the fallback when it is null or
        // empty.
        regionList = AccountStore.getRegionList(activity);
        if (regionList == null || regionList.length < 1){
            regionList = getResources().getStringArray(R.array.region_list);
        }

        registerVerify = AccountStore.getRegisterVerify(activity);
        countdownHandler = new CountdownHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.bbg_fragment_bind_phone_layout, null, false);

        backLayout = rootView.findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        getCodeButton = rootView.findViewById(R.id.get_phone_verify_code_btn);
        getCodeButton.setOnClickListener(this);

        titleView = rootView.findViewById(R.id.title_view);
        phoneEditText = rootView.findViewById(R.id.phone_edit_text);
        verifyCodeEditText = rootView.findViewById(R.id.verify_code_edit_text);

        bindButton = rootView.findViewById(R.id.bind_phone_button);
        bindButton.setOnClickListener(this);
        regionCodeSelector = rootView.findViewById(R.id.region_code_selector);
        regionCodeSelector.setOnClickListener(this);

        switch (action) {
            case "bindPhone":
                titleView.setText(R.string.bbg_text_bind_phone);
                break;
            case "changePhone":
                titleView.setText(R.string.bbg_text_change_bind_phone);
                break;
            case "verifyPhone":
                // Only the verify action offers the switch to email verification.
                rootView.findViewById(R.id.bind_phone_by_email).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bind_phone_by_email).setOnClickListener(this);
                titleView.setText(getString(R.string.bbg_text_verify_phone));
                break;
            default:
                titleView.setText(getString(R.string.bbg_text_verify_phone));
                break;
        }
        // The placeholder text also acts as the "no region chosen" marker that onClick compares
        // against.
        regionCodeSelector.setText(getString(R.string.bbg_tips_phone_area_code));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached again here, after the views exist, in the same way as in
        // onCreateView.
        backLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        regionCodeSelector.setOnClickListener(this);

        // Resumes the lock on the get-code button from the saved wait time after the screen is
        // rebuilt.
        if (registerVerify != null && !registerVerify.newVerify()) {
            countdownHandler.start(registerVerify);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (id == R.id.region_code_selector) {
            showRegionPicker();
        } else if (id == R.id.bind_phone_by_email) {
            Fragment fragment = new BindEmailFragment();
            Bundle args = new Bundle();
            args.putString("action", "verifyEmail");
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.bbg_fragment_account_frame, fragment).commit();
        } else if (id == R.id.get_phone_verify_code_btn) {
            // Blocks sending until a region is picked, because the area code is read from
            // regionList[regionIndex].
            if (getString(R.string.bbg_tips_phone_area_code).equals(regionCodeSelector.getText())) {
                showMessage(getString(R.string.bbg_tips_phone_area_code_select));
            } else {
                // The bound phone is fetched first so the verify path can check that the typed
                // number matches it.
                AccountApi.getInstance().fetchBoundPhone(activity, new VerifyCodeCallback() {
                    @Override
                    public void onSuccess(String phone, String validatedToken) {
                        // Bind and change skip the match check, since the typed number is the new
                        // one to bind.
                        if (action.equals("bindPhone") || action.equals("changePhone")) {
                            if (action.equals("bindPhone")) {
                                BindPhoneFragment.this.validatedToken = validatedToken;
                            }
                            // Takes the text after the first "+" in the region entry, for example
                            // "X +44" gives "44"; an entry with no "+" would throw here.
                            final String sentAreaCode = regionList[regionIndex].split("\\+")[1];
                            AccountApi.getInstance().sendBindPhoneCode(activity, phoneEditText.getText().toString() , sentAreaCode,  new RegisterVerifyCallback() {
                                                @Override
                                                public void onSuccess(String registerToken) {
                                                    // The returned token becomes the new countdown
                                                    // source and is saved so a rebuilt screen keeps the
                                                    // button locked.
                                                    registerVerify = new RegisterVerify(registerToken);
                                                    AccountStore.saveRegisterVerify(activity, registerVerify);
                                                    countdownHandler.start(registerVerify);
                                                    // Recorded only on success, so a later bind uses the
                                                    // area code the code was actually sent for.
                                                    areaCode = sentAreaCode;
                                                }

                                                @Override
                                                public void onError(int errorCode, String errorMessage) {
                                                    showError(errorMessage);
                                                }
                                            });
                        } else if (!phone.equals(phoneEditText.getText().toString())) {
                            showMessage(getString(R.string.bbg_tips_bind_phone_input));
                        } else {
                            final String sentAreaCode = regionList[regionIndex].split("\\+")[1];
                            AccountApi.getInstance().sendVerifyPhoneCode(activity, phoneEditText.getText().toString(), sentAreaCode,  new RegisterVerifyCallback() {
                                        @Override
                                        public void onSuccess(String registerToken) {
                                            registerVerify = new RegisterVerify(registerToken);
                                            AccountStore.saveRegisterVerify(activity, registerVerify);
                                            countdownHandler.start(registerVerify);
                                            areaCode = sentAreaCode;
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            showError(errorMessage);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showMessage(errorMessage);
                    }
                });
            }

            // The keyboard is hidden on every press, even when nothing was sent.
            hideSoftInput(v);
        } else if (id == R.id.bind_phone_button) {
            // Validation only checks the local fields; an empty areaCode (no code sent yet) is
            // still passed on to the server.
            if (validateInput()) {
                switch (action) {
                    case "bindPhone": {
                        AccountApi.getInstance().bindPhone(activity, phoneEditText.getText().toString(),
                                areaCode, verifyCodeEditText.getText().toString(),
                                validatedToken, new BindPhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        activity.getSupportFragmentManager().popBackStack();
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        showMessage(errorMessage);
                                    }
                                });
                        break;
                    }
                    case "changePhone":
                        AccountApi.getInstance().bindPhone(activity, phoneEditText.getText().toString(),
                                areaCode, verifyCodeEditText.getText().toString(),
                                validatedToken, new BindPhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        activity.getSupportFragmentManager().popBackStack();
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        showMessage(errorMessage);
                                    }
                                });

                        break;
                    default:
                        // Every action other than bind or change verifies the phone, then uses the
                        // returned token to open the next step.
                        AccountApi.getInstance().verifyPhone(activity, phoneEditText.getText().toString(),
                                verifyCodeEditText.getText().toString(), new ValidatedTokenCallback() {
                                    @Override
                                    public void onSuccess(String validatedToken) {
                                        Fragment fragment;
                                        Bundle args;
                                        // An action with no matching case here does nothing after
                                        // a successful verification.
                                        switch (action) {
                                            case "verifyPhone":
                                                // After verifying the current phone, the same
                                                // fragment is reopened in "changePhone" mode with
                                                // the new token.
                                                fragment = new BindPhoneFragment();
                                                args = new Bundle();
                                                args.putString("action", "changePhone");
                                                args.putString("validatedToken", validatedToken);
                                                fragment.setArguments(args);
                                                activity.getSupportFragmentManager().beginTransaction()
                                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                        .replace(R.id.bbg_fragment_account_frame, fragment).commit();
                                                break;
                                            case "bindEmail":
                                                fragment = new BindEmailFragment();
                                                args = new Bundle();
                                                args.putString("validatedToken", validatedToken);
                                                fragment.setArguments(args);
                                                activity.getSupportFragmentManager().beginTransaction()
                                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                        .replace(R.id.bbg_fragment_account_frame, fragment).commit();
                                                break;
                                            case "changePassWord":
                                                fragment = new ChangePasswordFragment();
                                                args = new Bundle();
                                                args.putString("validatedToken", validatedToken);
                                                fragment.setArguments(args);
                                                activity.getSupportFragmentManager().beginTransaction()
                                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                        .replace(R.id.bbg_fragment_account_frame, fragment).commit();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        showMessage(errorMessage);
                                    }
                                });
                        break;
                }
            }

            hideSoftInput(v);
        }
    }

    /**
     * Clears the keyboard tied to the clicked view's window; does nothing if the input service is
     * not available.
     */
    public void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Picking an entry shows it in the selector and stores its index, which the send path later
     * splits for the area code.
     */
    private void showRegionPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(regionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                regionCodeSelector.setText(regionList[which]);
                regionIndex = which;
            }
        });
        builder.show();
    }

    /**
     * Spaces are rejected first; trim then still catches other whitespace such as a lone tab.
     * Example: phone "123" with an empty code fails the third check.
     */
    private boolean validateInput() {
        String phone = phoneEditText.getText().toString();
        String code = verifyCodeEditText.getText().toString();
        if (phone.contains(" ") || code.contains(" ")) {
            showMessage(getResources().getString(R.string.bbg_tips_text_contains_space));
            return false;
        }

        if (phone.trim().length() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.bbg_tips_phone_num_can_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (code.trim().length() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.bbg_tips_verify_code_can_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Shows a seconds label and disables the button only for 1 to 60 seconds; any other value,
     * including 0, restores the button.
     */
    private void updateCountdown(CountdownTimer.Remaining remaining) {
        int seconds = remaining.getSeconds();
        if (seconds > 0 && seconds <= 60) {
            setGetCodeEnabled(false);
            getCodeButton.setText(seconds + "s");
        } else {
            setGetCodeEnabled(true);
            getCodeButton.setText(getString(R.string.bbg_text_get_verify_code));
        }

    }

    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so no countdown callback updates the button of a destroyed view.
        countdownHandler.stop();
    }

    /**
     * Runs the countdown on the main thread: each tick takes one second from the remaining time,
     * redraws the button and schedules the next tick.
     */
    private class CountdownHandler extends Handler {
        private static final long COUNTDOWN_INTERVAL = 1000L;
        private static final long TICK_INTERVAL = 1000L;

        private CountdownTimer.Remaining remaining;

        public void start(RegisterVerify verify) {
            // Build the new remaining time before stop(), so a countdown never runs twice even
            // when start is called while one is already ticking.
            remaining = CountdownTimer.fromWaitTime(verify.getWaitTime());
            stop();
            updateCountdown(remaining);
            scheduleTick();
        }

        /**
         * Example: with 3000 ms left, ticks bring it to 2000, 1000 and then 0, each passed to
         * updateCountdown; the next tick sees 0 < 1000 and stops.
         */
        private void scheduleTick() {
            postDelayed(new Runnable() {
                public void run() {
                    if (remaining.getMillis() < COUNTDOWN_INTERVAL) {
                        stop();
                        return;
                    }
                    remaining.addMillis(-COUNTDOWN_INTERVAL);
                    updateCountdown(remaining);
                    scheduleTick();
                }
            }, TICK_INTERVAL);
        }

        public void stop() {
            // A null token removes every pending tick posted to this handler.
            removeCallbacksAndMessages(null);
        }
    }

}
