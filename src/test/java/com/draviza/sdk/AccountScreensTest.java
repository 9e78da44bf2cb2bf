package com.draviza.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.draviza.sdk.api.model.RegisterVerify;
import com.draviza.sdk.common.MAPIAccountActivity;
import com.draviza.sdk.draviza.AccountCenterActivity;
import com.draviza.sdk.draviza.BindEmailFragment;
import com.draviza.sdk.draviza.BindPhoneFragment;
import com.draviza.sdk.draviza.ChangePasswordFragment;
import com.draviza.sdk.draviza.ForgetPasswordFragment;
import com.draviza.sdk.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens, each started from its host Activity with an Intent as a game starts it,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTest {
    private FragmentActivity activity;

    private void open(Class<? extends FragmentActivity> host, String fragment, String action, String validatedToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra("fragment", fragment).putExtra("action", action).putExtra("validatedToken", validatedToken);
        activity = Robolectric.buildActivity(host, intent).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pickRegion(int index) {
        click(R.id.region_code_selector);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bbg_fragment_account_frame);
    }

    private Callable<Boolean> toastIs(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private Callable<Boolean> screenIs(final Class<?> type, final String action) {
        return () -> type.isInstance(screen()) && action.equals(screen().getArguments().getString("action", ""));
    }

    private Button getCodeButton() {
        return activity.findViewById(R.id.get_phone_verify_code_btn);
    }

    /** Asks for a code to the phone and waits for the countdown that follows it. */
    private void sendPhoneCode(String phone) throws Exception {
        type(R.id.phone_edit_text, phone);
        click(R.id.get_phone_verify_code_btn);
        await(() -> "60s".equals(getCodeButton().getText().toString()) && !getCodeButton().isEnabled());
    }

    /** Asks for a code to the target typed in the field, enters the code that it sent, and submits. */
    private void enterSentCode(int field, String target, int codeButton, int submit) throws Exception {
        type(field, target);
        click(codeButton);
        await(() -> server.codeFor(target) != null);
        type(R.id.verify_code_edit_text, server.codeFor(target));
        click(submit);
    }

    /** Verifies the bound phone on the screen opened for the action, and returns the next screen's token. */
    private String verifyPhone(String action, Class<?> next, String nextAction) throws Exception {
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, action, null);
        pickRegion(0);
        sendPhoneCode(PHONE);
        type(R.id.verify_code_edit_text, server.codeFor(PHONE));
        click(R.id.bind_phone_button);
        await(screenIs(next, nextAction));
        String token = screen().getArguments().getString("validatedToken", "");
        assertNotEquals("", token);
        return token;
    }

    @Test
    public void backLayoutReturnsToTheGame() {
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "bindPhone", null);
        assertEquals(activity.getString(R.string.bbg_text_bind_phone),
                ((TextView) activity.findViewById(R.id.title_view)).getText().toString());

        click(R.id.back_layout);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgetPasswordShowsTheServersMessageAndCloses() throws Exception {
        open(MAPIAccountActivity.class, ForgetPasswordFragment.CLASS_NAME, null, null);
        type(R.id.email_edit_text, EMAIL);
        type(R.id.account_edit_text, "player01");
        click(R.id.button);

        await(toastIs("A link to reset the password was sent to " + EMAIL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasswordShowsAWrongOldPasswordThenChangesIt() throws Exception {
        open(AccountCenterActivity.class, ChangePasswordFragment.CLASS_NAME, null, null);
        type(R.id.old_password_edit_text, "Wrong000");
        type(R.id.new_password_edit_text, "NewPass99");
        type(R.id.confirm_password_edit_text, "NewPass99");
        click(R.id.change_password_button);
        await(toastIs("The old password is wrong"));
        assertFalse(activity.isFinishing());

        type(R.id.old_password_edit_text, "Passw0rd");
        click(R.id.change_password_button);

        await(toastIs("The password was changed"));
        assertTrue(activity.isFinishing());
        assertEquals("NewPass99", server.password());
    }

    @Test
    public void bindPhoneRefusesAWrongCodeThenBindsWithTheSentOne() throws Exception {
        startServer("");
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "bindPhone", null);
        pickRegion(1);
        assertEquals("Vietnam +84", ((TextView) activity.findViewById(R.id.region_code_selector)).getText().toString());
        sendPhoneCode("912345678");

        type(R.id.verify_code_edit_text, "wrong");
        click(R.id.bind_phone_button);
        await(toastIs("The verification code is wrong"));
        assertFalse(activity.isFinishing());

        type(R.id.verify_code_edit_text, server.codeFor("912345678"));
        click(R.id.bind_phone_button);

        await(activity::isFinishing);
        assertEquals("912345678", server.phone());
    }

    @Test
    public void changePhoneSendsACodeOnlyToTheBoundPhoneThenBindsTheNewOne() throws Exception {
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "verifyPhone", null);
        pickRegion(0);
        type(R.id.phone_edit_text, "13900000000");
        click(R.id.get_phone_verify_code_btn);
        await(toastIs(activity.getString(R.string.bbg_tips_bind_phone_input)));
        assertEquals(null, server.codeFor("13900000000"));

        verifyPhone("verifyPhone", BindPhoneFragment.class, "changePhone");
        // The stored code of the verification still holds the countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        pickRegion(0);
        enterSentCode(R.id.phone_edit_text, "13900000000", R.id.get_phone_verify_code_btn, R.id.bind_phone_button);

        await(activity::isFinishing);
        assertEquals("13900000000", server.phone());
    }

    @Test
    public void verifiedPhoneOpensChangePasswordWithItsToken() throws Exception {
        verifyPhone("changePassWord", ChangePasswordFragment.class, "");
        // The token stands in for the old password.
        type(R.id.old_password_edit_text, "forgotten");
        type(R.id.new_password_edit_text, "NewPass99");
        type(R.id.confirm_password_edit_text, "NewPass99");
        click(R.id.change_password_button);

        await(activity::isFinishing);
        assertEquals("NewPass99", server.password());
    }

    @Test
    public void verifiedPhoneOpensBindEmailWithItsToken() throws Exception {
        verifyPhone("bindEmail", BindEmailFragment.class, "");
    }

    @Test
    public void bindEmailSendsACodeToTheNewEmailAndBindsIt() throws Exception {
        open(AccountCenterActivity.class, BindEmailFragment.CLASS_NAME, null, server.validatedToken());
        enterSentCode(R.id.email_edit_text, "new@mail.example", R.id.get_email_verify_code_btn, R.id.bind_email_button);

        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.bbg_tips_verify_code_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("new@mail.example", server.email());
    }

    @Test
    public void verifyByEmailOpensChangePhone() throws Exception {
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "verifyPhone", null);
        click(R.id.bind_phone_by_email);
        assertTrue(screenIs(BindEmailFragment.class, "verifyEmail").call());
        enterSentCode(R.id.email_edit_text, EMAIL, R.id.get_email_verify_code_btn, R.id.bind_email_button);

        await(screenIs(BindPhoneFragment.class, "changePhone"));
        assertNotEquals("", screen().getArguments().getString("validatedToken", ""));
    }

    @Test
    public void countdownResumesWhenThePhoneScreenOpensAgain() {
        AccountStore.saveRegisterVerify(RuntimeEnvironment.getApplication(),
                new RegisterVerify("token", System.currentTimeMillis() - 15000));
        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "bindPhone", null);
        assertEquals("45s", getCodeButton().getText().toString());
        assertFalse(getCodeButton().isEnabled());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(45));

        assertEquals(activity.getString(R.string.bbg_text_get_verify_code), getCodeButton().getText().toString());
        assertTrue(getCodeButton().isEnabled());
    }

    @Test
    public void inputIsRefusedBeforeSending() {
        open(MAPIAccountActivity.class, ForgetPasswordFragment.CLASS_NAME, null, null);
        assertRefused(R.id.button, R.string.bbg_tips_text_contains_space, R.id.email_edit_text, "a b@mail.example", R.id.account_edit_text, "player01");
        assertRefused(R.id.button, R.string.bbg_tips_email_format_error, R.id.email_edit_text, "player01.mail.example");
        assertRefused(R.id.button, R.string.bbg_tips_account_format_error, R.id.email_edit_text, EMAIL, R.id.account_edit_text, "1abcde");

        open(AccountCenterActivity.class, ChangePasswordFragment.CLASS_NAME, null, null);
        assertRefused(R.id.change_password_button, R.string.bbg_tips_password_format_error, R.id.old_password_edit_text, "12345",
                R.id.new_password_edit_text, "NewPass99", R.id.confirm_password_edit_text, "NewPass99");
        assertRefused(R.id.change_password_button, R.string.bbg_tips_confirm_password_different, R.id.old_password_edit_text, "Passw0rd",
                R.id.confirm_password_edit_text, "NewPass98");
        assertRefused(R.id.change_password_button, R.string.bbg_tips_password_format_wrong, R.id.new_password_edit_text, "abcdefgh",
                R.id.confirm_password_edit_text, "abcdefgh");
        assertEquals("Passw0rd", server.password());

        open(AccountCenterActivity.class, BindPhoneFragment.CLASS_NAME, "bindPhone", null);
        assertRefused(R.id.get_phone_verify_code_btn, R.string.bbg_tips_phone_area_code_select, R.id.phone_edit_text, "912345678");
        assertRefused(R.id.bind_phone_button, R.string.bbg_tips_phone_num_can_not_empty, R.id.phone_edit_text, "", R.id.verify_code_edit_text, "123456");
        assertRefused(R.id.bind_phone_button, R.string.bbg_tips_verify_code_can_not_empty, R.id.phone_edit_text, "912345678", R.id.verify_code_edit_text, "");
        assertEquals(null, server.codeFor("912345678"));
    }

    /** Types each (view, text) pair, clicks, and expects the tip shown and the screen kept. */
    private void assertRefused(int button, int tip, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            type((Integer) fields[i], (String) fields[i + 1]);
        }
        click(button);
        assertEquals(activity.getString(tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
