/*
 * Each test drives the account flows end to end under Robolectric. It starts a fresh EntryHost,
 * registers a recording ServiceCallback on its service, then types into and clicks EntryActivity's
 * pages, and checks the callbacks through results.next, the stored preferences and the pages on
 * screen. The helpers chain: requestCode feeds register, while landOnGroupList and logOut are the
 * checkpoints between phases. logOut works only once FollowOutMain shows its action bar, that is,
 * after landOnGroupList. Teardown clears the signed-in accounts set on LoginManager and
 * GoogleSignInApi so a later test starts signed out.
 */
package com.taltario.apteam.smarthome.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.Screen;
import com.taltario.apteam.smarthome.ServiceHost;
import com.taltario.apteam.smarthome.router.GroupListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The account jobs from FollowOutMain through EntryActivity's pages, the services and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static int accounts;
    private EntryHost host;
    /**
     * A fresh Results per test instance, so next() never sees calls recorded during an earlier
     * test.
     */
    private final ServiceHost.Results results = new ServiceHost.Results();
    private String mail;

    @Before
    public void start() throws Exception {
        host = new EntryHost();
        // Registered before any page acts, so the first callbacks are already queued; otherwise
        // results.next would wait its full 20 s and fail.
        host.service.registerCallback("test", results.callback);
        mail = "entry" + (++accounts) + "@example.com";
    }

    @After
    public void stop() throws Exception {
        host.service.unregisterCallback("test");
        host.close();
        // Nulls undo the accounts that signInWithFacebook and signInWithGoogle set, so those
        // sign-ins cannot carry over into the next test.
        LoginManager.setSignedInAccount(null, null, null, null);
        GoogleSignInApi.setSignedInAccount(null, null, null, null);
    }

    /** EntryActivity finished: FollowOutMain shows the group list, whose reply arrives. */
    private void landOnGroupList() throws Exception {
        host.returnResult();
        // The first argument of onGetGroupList is the status, and 1 is success, as in
        // ServiceHost.signUp's login check.
        assertEquals(1, results.next("onGetGroupList")[0]);
        // The tag is the Class's toString(), "class " plus its full name; isResumed proves the
        // list is on screen, not just added.
        assertTrue(host.main.get().getSupportFragmentManager()
                .findFragmentByTag(GroupListFragment.class.toString()).isResumed());
    }

    private static android.content.SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE; the tests read this file only to prove that no password keys
        // were written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PREF", 0);
    }

    /** The register page: e-mail and password, then the verify code is mailed. */
    private void requestCode(String password) {
        host.click(EntryFragment.class, R.id.BtnRegister);
        host.type(RegisterFragment.class, R.id.email, mail);
        host.type(RegisterFragment.class, R.id.password, password);
        host.type(RegisterFragment.class, R.id.password_2, password);
        host.click(RegisterFragment.class, R.id.Btnverifybutton);
        // requestCode returns once the code-sent dialog is confirmed, which leaves VerifyFragment
        // ready for the code.
        host.confirm(R.string.connect_verify_success_title);
    }

    private void register(String password) {
        requestCode(password);
        // The code the cloud issued for this mail, just as a user would read it from the mail.
        host.type(VerifyFragment.class, R.id.verifycode, host.cloud.issuedCode(mail));
        host.click(VerifyFragment.class, R.id.BtnRegister);
    }

    private void logIn(String password) {
        host.click(EntryFragment.class, R.id.BtnSignIn);
        host.type(LoginFragment.class, R.id.username, mail);
        host.type(LoginFragment.class, R.id.password, password);
        host.click(LoginFragment.class, R.id.BtnSignIn);
    }

    /** The menu's logout, confirmed in LogoutDialog, which shows the account's mail. */
    private void logOut() {
        // menu() throws unless the action bar is showing, so logOut must come after
        // landOnGroupList.
        new Screen(host.main.get()).menu(R.id.button_logout);
        View dialog = host.dialog().getWindow().getDecorView();
        assertEquals(mail, ((TextView) dialog.findViewById(R.id.text_account)).getText().toString());
        dialog.findViewById(R.id.button_logout).performClick();
        // Leaves EntryActivity open again, which logIn's first click on EntryFragment needs.
        host.openEntry();
    }

    @Test
    public void registerWithTheIssuedCodeThenLogIn() throws Exception {
        register("secret12");
        landOnGroupList();
        assertFalse(settings().contains("user_password"));   // no plain-text password is kept
        // After registration the service's getVersion() is expected to return the account's mail.
        assertEquals(mail, host.service.getVersion());
        logOut();
        logIn("secret12");
        landOnGroupList();
        // The next launch has the session: the group list at once.
        FollowOutMain again = Robolectric.buildActivity(FollowOutMain.class).setup().get();
        assertEquals(1, results.next("onGetGroupList")[0]);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag(GroupListFragment.class.toString()));
    }

    @Test
    public void logOutEndsTheSessionAndAsksForALogin() throws Exception {
        register("secret12");
        landOnGroupList();
        logOut();
        // Logout empties USER_KEY in USER_PREF; an empty string is also the default, so a missing
        // key passes too.
        assertEquals("", ServiceHost.userPrefs().getString("USER_KEY", ""));
        // The reopened entry is in login mode: register is hidden and a back button is offered.
        assertTrue(host.entry.getIntent().getBooleanExtra("isLogin", false));
        assertEquals(View.GONE, host.view(EntryFragment.class, R.id.BtnRegister).getVisibility());
        assertEquals(View.VISIBLE, host.view(EntryFragment.class, R.id.back).getVisibility());
    }

    @Test
    public void resendTheVerificationMail() throws Exception {
        // An account made elsewhere without a code (the older flow): its mail is not verified yet.
        HttpURLConnection post = (HttpURLConnection) new URL(host.cloud.url()).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the JSON body written below.
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("action", "register").put("username", mail)
                .put("password", "secret12").put("mail", mail).toString().getBytes("UTF-8"));
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // body; status 1 means the account was made.
        assertEquals(1, new JSONObject(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("status"));
        logIn("secret12");
        // Logging in with the unverified mail shows mail_not_verified, and confirming it leads to
        // ResendMailFragment.
        host.confirm(R.string.mail_not_verified);
        host.type(ResendMailFragment.class, R.id.username, mail);
        host.click(ResendMailFragment.class, R.id.BtnSave);
        host.confirm(R.string.resend_mail_success_title);
        host.returnResult();
        // No session yet: FollowOutMain asks for a login; after the mail's link it succeeds.
        host.openEntry();
        // Marks the mail as verified at the cloud, standing for the user following the link in the
        // mail.
        host.cloud.verifyMail(mail);
        logIn("secret12");
        landOnGroupList();
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        register("secret12");
        landOnGroupList();
        logOut();
        host.click(EntryFragment.class, R.id.BtnSignIn);
        host.click(LoginFragment.class, R.id.mforget);
        host.type(ForgetPasswordFragment.class, R.id.username, mail);
        host.type(ForgetPasswordFragment.class, R.id.password, "newsecret");
        host.type(ForgetPasswordFragment.class, R.id.password_2, "newsecret");
        host.click(ForgetPasswordFragment.class, R.id.Btnverifybutton);
        host.confirm(R.string.connect_verify_success_title);
        host.type(ForgetVerifyFragment.class, R.id.verifycode, host.cloud.issuedCode(mail));
        host.click(ForgetVerifyFragment.class, R.id.BtnRegister);
        landOnGroupList();
        // The new password is not kept in SETTINGS_PREF either, matching the check after a normal
        // registration.
        assertFalse(settings().contains("user_password_forget"));
        logOut();
        logIn("newsecret");
        landOnGroupList();
    }

    @Test
    public void registeringAnExistingMailIsShown() throws Exception {
        // An account made elsewhere without a code (the older flow) and not verified: the code is still mailed.
        HttpURLConnection post = (HttpURLConnection) new URL(host.cloud.url()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("action", "register").put("username", mail)
                .put("password", "secret12").put("mail", mail).toString().getBytes("UTF-8"));
        assertEquals(1, new JSONObject(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("status"));
        // The code is still mailed, so requestCode's success dialog shows; the account_exist error
        // comes only after the code is sent.
        register("secret12");
        AlertDialog alert = (AlertDialog) host.dialog();
        assertEquals(host.entry.getString(R.string.account_exist), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void signInWithFacebook() throws Exception {
        // "Fay" is the nickname that EntryActivity must pass back in its result intent under
        // "NickName".
        LoginManager.setSignedInAccount("fb-token", "fb-" + mail, "Fay", mail);
        host.click(EntryFragment.class, R.id.fb_login_button);
        landOnGroupList();
        assertEquals("Fay", shadowOf(host.entry).getResultIntent().getStringExtra("NickName"));
    }

    @Test
    public void signInWithGoogle() throws Exception {
        GoogleSignInApi.setSignedInAccount("g-" + mail, "g-token", mail, "Gus");
        host.click(EntryFragment.class, R.id.g_login_button);
        // The Google button starts a picker for a result; the test answers with RESULT_OK and an
        // empty intent, and the account comes from setSignedInAccount.
        Intent picker = shadowOf(host.entry).getNextStartedActivityForResult().intent;
        shadowOf(host.entry).receiveResult(picker, Activity.RESULT_OK, new Intent());
        landOnGroupList();
    }

    @Test
    public void formErrorsStopTheRequest() {
        host.click(EntryFragment.class, R.id.BtnRegister);
        host.type(RegisterFragment.class, R.id.email, mail);
        host.type(RegisterFragment.class, R.id.password, "short");
        host.type(RegisterFragment.class, R.id.password_2, "short");
        TextView again = host.view(RegisterFragment.class, R.id.password_2);
        // IME_NULL fires the field's editor action, which checks the form; "short" has five
        // characters and is rejected as an invalid password.
        again.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(host.entry.getString(R.string.error_invalid_password), again.getError().toString());
        // Back returns to EntryFragment so the login form can be tried next.
        host.entry.onBackPressed();
        host.click(EntryFragment.class, R.id.BtnSignIn);
        TextView user = host.view(LoginFragment.class, R.id.username);
        TextView password = host.view(LoginFragment.class, R.id.password);
        // With no "@", the username fails the e-mail check before the password is looked at.
        host.type(LoginFragment.class, R.id.username, "nobody.example.com");
        host.type(LoginFragment.class, R.id.password, "secret12");
        host.click(LoginFragment.class, R.id.BtnSignIn);
        assertEquals(host.entry.getString(R.string.error_invalid_email), user.getError().toString());
        host.type(LoginFragment.class, R.id.username, mail);
        host.type(LoginFragment.class, R.id.password, "abc");
        host.click(LoginFragment.class, R.id.BtnSignIn);
        assertEquals(host.entry.getString(R.string.error_password_too_short), password.getError().toString());
        // No request went out: the progress never replaced the form.
        assertEquals(View.VISIBLE, host.view(LoginFragment.class, R.id.BtnSignIn).getVisibility());
    }

    @Test
    public void wrongCodeAndWrongPasswordAreShown() throws Exception {
        requestCode("secret12");
        // "0" is never an issued code; typing the right one on the same page afterwards must still
        // succeed.
        host.type(VerifyFragment.class, R.id.verifycode, "0");
        host.click(VerifyFragment.class, R.id.BtnRegister);
        host.confirm(R.string.connect_verify_wrong_title);
        host.type(VerifyFragment.class, R.id.verifycode, host.cloud.issuedCode(mail));
        host.click(VerifyFragment.class, R.id.BtnRegister);
        landOnGroupList();
        logOut();
        logIn("wrongpass");
        TextView password = host.view(LoginFragment.class, R.id.password);
        // The error is set only after the cloud replies, so await polls until getError() is not
        // null.
        EntryHost.await(() -> password.getError());
        assertEquals(host.entry.getString(R.string.error_incorrect_password), password.getError().toString());
    }

    @Test
    public void backTwiceOnTheFirstPageLeavesTheApp() {
        // Two presses on the first page, then the result handed to FollowOutMain, which must be
        // finishing.
        host.entry.onBackPressed();
        host.entry.onBackPressed();
        host.returnResult();
        assertTrue(host.main.get().isFinishing());
    }

    @Test
    public void aDeniedPermissionLeavesTheApp() {
        String[] asked = shadowOf(host.entry).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this first answer grants
        // every permission asked for.
        int[] answers = new int[asked.length];
        host.entry.onRequestPermissionsResult(100, asked, answers);
        assertFalse(host.entry.isFinishing());
        // Denying just the first permission is enough to end the app.
        answers[0] = PackageManager.PERMISSION_DENIED;
        host.entry.onRequestPermissionsResult(100, asked, answers);
        host.returnResult();
        assertTrue(host.main.get().isFinishing());
    }
}
