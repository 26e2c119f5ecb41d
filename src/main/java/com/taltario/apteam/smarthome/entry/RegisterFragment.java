/*
 * Runs the account registration screen. It checks an email, a password and its confirmation, then
 * asks the TrackService obtained from EntryActivity to send a verify code (setWiperLimit) or to
 * register (setRouteArgs), and turns the status codes that come back into UI feedback. Results
 * arrive through postResult, which packs status, message text and request index into a Message for
 * resultHandler. Index 0 (REGISTER_INDEX) goes to handleRegisterResult and any other index goes to
 * handleVerifyResult. Each send shows the progress spinner, and every result path except a
 * successful status-4 resend hides it again. clientService, preferences and connectivityManager
 * are set in onCreate and the views in onCreateView, so both must run before any click or result
 * is handled.
 */
package com.taltario.apteam.smarthome.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.model.RegisterRequest;
import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished and onLoaderReset receive an untyped
 * Loader and an Object instead of a Cursor.
 */
public class RegisterFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Service handle taken from EntryActivity.getService() in onCreate; while it is null,
     * attemptVerify and attemptRegister return without validating or sending anything.
     */
    private TrackService clientService = null;

    /**
     * Private store named SETTINGS_PREF; the entered email and password are written under
     * user_account and user_password before each send, and user_password is removed again only on
     * register status 1.
     */
    private SharedPreferences preferences;

    // UI references.
    private AutoCompleteTextView emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText verifyCodeInput;
    private Button verifyButton;
    private View progressView;
    private View formView;

    private ImageView passwordToggle;
    private ImageView confirmPasswordToggle;
    /**
     * Both toggle flags start true; a tap while a flag is true reveals that field's text and
     * clears the flag, and a tap while it is false masks the text and sets it again, so true means
     * the next tap reveals.
     */
    private boolean passwordVisible = true;
    private boolean confirmPasswordVisible = true;

    /**
     * Number of status-4 resends already made for the current request; each new verify or register
     * attempt resets it to 0, and handleRegisterResult resends only while it is below 1.
     */
    private int attemptCount = 0;
    /**
     * Copy of the last register call's arguments, so handleRegisterResult can replay the same
     * setRouteArgs call without reading the form again.
     */
    private RegisterRequest pendingRequest;

    /**
     * Sent with register requests and compared with Message.arg2 in resultHandler; a result
     * carrying any other index is handled as a verify-code result.
     */
    private final int REGISTER_INDEX = 0;

    /**
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getActivity().getWindow();
        // Draw behind the status bar and set its color
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbar));

        // The cast requires the host activity to be an EntryActivity; any other host throws
        // ClassCastException here.
        clientService = ((EntryActivity) getActivity()).getService();

        preferences =
                getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);

        // Cached for isNetworkAvailable, which both verify triggers call before attemptVerify.
        connectivityManager = ((ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE));
    }

    /**
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_register, container, false);

        ((EntryActivity) getActivity()).setActionBarTitle(getContext().getString(R.string.register));

        // Set up the register form.
        emailInput = (AutoCompleteTextView) view.findViewById(R.id.email);

        passwordInput = (EditText) view.findViewById(R.id.password);

        confirmPasswordInput = (EditText) view.findViewById(R.id.password_2);

        verifyButton = (Button) view.findViewById(R.id.Btnverifybutton);

        passwordToggle = (ImageView) view.findViewById(R.id.pwd_im);
        confirmPasswordToggle = (ImageView) view.findViewById(R.id.pwd_im_again);

        // On the enter key of the confirm password field, request the verify code as the button does
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what a hardware Enter key reports; returning true consumes it, while
                // any other action returns false so the keyboard handles it as usual.
                if (id == EditorInfo.IME_NULL) {
                    if (isNetworkAvailable()) {
                        attemptVerify();
                    } else {
                        showNetworkError();
                    }
                    return true;
                }
                return false;
            }
        });

        // the showButton shows the text of passwordView
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the flag true, HideReturnsTransformationMethod shows the characters and the
                // visibility icon is set; otherwise PasswordTransformationMethod masks them again
                // under the visibility-off icon.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordToggle.setImageResource(R.drawable.baseline_visibility_black_24);

                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordToggle.setImageResource(R.drawable.baseline_visibility_off_black_24);

                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // the showButton shows the text of confirmPasswordView
        confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip as the password toggle, but with its own flag, so the two fields
                // reveal and mask independently.
                if (confirmPasswordVisible) {
                    confirmPasswordVisible = false;
                    confirmPasswordToggle.setImageResource(R.drawable.baseline_visibility_black_24);

                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPasswordVisible = true;
                    confirmPasswordToggle.setImageResource(R.drawable.baseline_visibility_off_black_24);

                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before any validation, so with no network the connection
                // dialog appears even when the form is also invalid.
                if (isNetworkAvailable()) {
                    attemptVerify();
                } else {
                    showNetworkError();
                }
            }
        });

        // showProgress swaps these two views, so they are assigned here before any click can start
        // a send.
        formView = view.findViewById(R.id.register_form);
        progressView = view.findViewById(R.id.register_progress);

        return view;
    }

    /**
     * Attempts to request verification for the entered email address.
     * If there are form errors (invalid password, missing fields, etc.), the errors are presented
     * and no actual verification attempt is made.
     */
    private void attemptVerify() {
        // cancel and focusView record the first failed check; only that one field gets an error
        // and the focus.
        boolean cancel = false;
        View focusView = null;

        if (FeatureFlags.mockEnabled) {
            Log.d("RegisterFragment", "attemptVerify");
        }

        // Check for a valid service
        if (clientService != null) {

            // Reset errors.
            emailInput.setError(null);
            passwordInput.setError(null);
            confirmPasswordInput.setError(null);

            String emailToVerify = emailInput.getText().toString();

            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            // Check for a valid email address and password.
            if (TextUtils.isEmpty(email)) {
                emailInput.setError(getString(R.string.error_field_required));
                focusView = emailInput;
                cancel = true;
            } else if (!isValidEmail(email)) {
                emailInput.setError(getString(R.string.error_invalid_email));
                focusView = emailInput;
                cancel = true;
            } else if (!isPasswordValid(password, confirmPassword)) {
                confirmPasswordInput.setError(getString(R.string.error_invalid_password));
                focusView = confirmPasswordInput;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt verification and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Update email and password to preferences
                if (preferences != null) {
                    // Both values are stored before the service call, so they remain in
                    // preferences even if the call then throws.
                    preferences.edit().putString("user_account", email).apply();
                    preferences.edit().putString("user_password", password).apply();
                }
                // Show a progress spinner, and kick off a background task to
                // perform the verification attempt.
                try {
                    showProgress(true);
                    // Resetting here as well as in attemptRegister means every new attempt of
                    // either kind starts with its one status-4 resend available again.
                    attemptCount = 0;
                    // The email goes unencrypted together with the constant 1; the outcome comes
                    // back later through postResult rather than as a return value, so the spinner
                    // stays until resultHandler handles a result.
                    clientService.setWiperLimit(emailToVerify, 1);
                } catch (RemoteException e) {
                    // The spinner was already shown, so the form is restored here and the failure
                    // is reported with the same dialog used for lost connectivity.
                    showProgress(false);
                    e.printStackTrace();
                    showNetworkError();
                }
            }
        }
    }

    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (invalid email, missing fields, etc.), the errors are presented
     * and no actual register attempt is made.
     */
    private void attemptRegister() {
        boolean cancel = false;
        View focusView = null;

        // Check for a valid service
        if (clientService != null) {

            // Reset errors.
            emailInput.setError(null);
            passwordInput.setError(null);
            confirmPasswordInput.setError(null);

            // email0 and email read the same text, so the plain email fills both its account slot
            // and its email slot in the request.
            String email0 = emailInput.getText().toString();
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            String verifyCode = verifyCodeInput.getText().toString();

            // Check for a valid email address, password and verify code.
            if (TextUtils.isEmpty(email)) {
                emailInput.setError(getString(R.string.error_field_required));
                focusView = emailInput;
                cancel = true;
            } else if (!isValidEmail(email)) {
                emailInput.setError(getString(R.string.error_invalid_email));
                focusView = emailInput;
                cancel = true;
            } else if (password == null || password.length() < 8) {
                passwordInput.setError(getString(R.string.error_password_too_short));
                focusView = passwordInput;
                cancel = true;
            } else if (!isPasswordValid(password, confirmPassword)) {
                confirmPasswordInput.setError(getString(R.string.error_invalid_password));
                focusView = confirmPasswordInput;
                cancel = true;
            } else if (TextUtils.isEmpty(verifyCode)) {
                verifyCodeInput.setError(getString(R.string.error_field_required));
                focusView = verifyCodeInput;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt registration and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Update email and password to preferences
                if (preferences != null) {
                    preferences.edit().putString("user_account", email).apply();
                    preferences.edit().putString("user_password", password).apply();
                }
                // Show a progress spinner, and kick off a background task to
                // perform the user register attempt.
                try {
                    showProgress(true);
                    // Reset the retry counter
                    attemptCount = 0;

                    // Keep the request so it can be resent on retry
                    pendingRequest = new RegisterRequest(encryptAes(email),
                            email0,
                            encryptAes(password),
                            email,
                            getAndroidId(),
                            "D",
                            REGISTER_INDEX,
                            verifyCode);

                    // resultHandler routes a result to handleRegisterResult only when postResult
                    // receives index 0, the REGISTER_INDEX value passed in this call.
                    clientService.setRouteArgs(encryptAes(email),
                            email0,
                            encryptAes(password),
                            email,
                            getAndroidId(),
                            "D",
                            REGISTER_INDEX,
                            verifyCode);

                } catch (RemoteException e) {
                    showProgress(false);
                    e.printStackTrace();
                    showNetworkError();
                }
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes of message with AES in CBC mode with PKCS5 padding, using a fixed
     * key and a fixed IV, and returns the ciphertext as Base64. Padding rounds up to the next
     * 16-byte block, so a 20-byte email gives 32 bytes and 44 Base64 characters, and a 16-byte
     * input also gives 32 bytes because a full padding block is added. Any exception, such as a
     * null message or a key that is not 16, 24 or 32 bytes long, is logged and null is returned.
     */
    private static String encryptAes(String message) {

        String encodeMessage = null;

        try{
            byte[] keyBytes = "REPLACE_WITH_32_BYTE_AES_KEY_000".getBytes("UTF-8");
            byte[] messageBytes = message.getBytes("UTF-8");
            // The IV must be exactly 16 bytes, the AES block size, or cipher.init throws.
            byte[] ivBytes = "1234567890123456".getBytes("UTF-8");

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

            byte[] encrypted = cipher.doFinal(messageBytes);

            // NO_WRAP keeps the whole result on one line instead of inserting a newline every 76
            // characters.
            encodeMessage = android.util.Base64.encodeToString(encrypted, Base64.NO_WRAP);

        }catch(Exception e){
            Log.d("tester", "EncryptAES Exception==>"+e);
        }
        return encodeMessage;
    }

    /**
     * Matches the platform EMAIL_ADDRESS pattern against the whole string; callers test for
     * emptiness first so that case gets its own message.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Example: "abcdefgh" in both fields passes; "abcdefg" twice fails on length; "abcdefgh" and
     * "abcdefgH" fail because equals is case-sensitive.
     */
    private boolean isPasswordValid(String password, String confirmPassword) {
        // Both fields filled, at least 8 characters, and matching
        if (!TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(confirmPassword)
                && password.length() >= 8
                && password.equals(confirmPassword)) {

            return true;
        }
        return false;
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // config_shortAnimTime is the platform's short animation duration in milliseconds,
            // used for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is applied at once and again when the alpha animation ends, so each view
            // finishes in the state that matches show.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            // The verify button is toggled with the form, so it cannot be pressed while the
            // spinner is showing.
            verifyButton.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            verifyButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The projection puts the email address in column 0, which populateEmails reads for each
        // row of the device owner's profile.
        return new CursorLoader(getActivity(),
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ContactsQuery.PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email address first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw callback delivers an Object, so it is cast to the Cursor produced by the
        // CursorLoader from onCreateLoader.
        populateEmails(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Replaces the email field's adapter, so suggestions reflect only the latest load; an empty
     * list leaves the dropdown with no entries.
     */
    private void showEmailSuggestions(List<String> emails) {
        ArrayAdapter adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                        emails);
        emailInput.setAdapter(adapter);
    }

    /**
     * @return whether the progress view is shown
     */
    public boolean isProgressVisible() {
        // isShown is true only when the progress view and every ancestor are visible and the view
        // is attached to a window, not merely when its own visibility is VISIBLE.
        return progressView.isShown();
    }

    @Override
    public void onResume() {
        ((EntryActivity) getActivity()).setCurrentPage(1);
        super.onResume();
    }

    private interface ContactsQuery {
        /**
         * Column order matters: index 0 is the address read by populateEmails, and index 1 is
         * IS_PRIMARY, which populateEmails does not read.
         */
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Contacts.Data
                .IS_PRIMARY,};
    }

    public void populateEmails(Loader<Cursor> OnLoaderFinished, Cursor cursor) {
        List<String> emails = new ArrayList<>();
        // On an empty cursor moveToFirst leaves it past the last row, so isAfterLast is true at
        // once, the loop never runs and an empty list is shown.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        showEmailSuggestions(emails);
    }

    /* get the Android ID of device  */
    private String getAndroidId() {
        // Reads the Settings.Secure ANDROID_ID string, which is sent as the device identifier in
        // the register request.
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The status, request index and text go into arg1, arg2 and obj, and resultHandler handles
     * them on its own thread rather than the caller's. Example: postResult(1, "ok", 0) reaches
     * handleRegisterResult(1, "ok").
     */
    public void postResult(int status, String msg, int index) {

        Message message = new Message();
        message.arg1 = status;
        message.arg2 = index;
        message.obj = msg;
        resultHandler.sendMessage(message);
    }

    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    timeoutHandler.removeMessages(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * fragment instance; arg2 picks the route, 0 for register and any other value for verify.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 == REGISTER_INDEX){
                handleRegisterResult(msg.arg1, (String) msg.obj);
            }else {
                handleVerifyResult(msg.arg1, (String) msg.obj);
            }
        }
    };

    private void handleRegisterResult(int status, String msg) {

        if (FeatureFlags.mockEnabled) {
            Log.d("RegisterFragment", "RegisterResult status:" + status + ", " + msg);
        }

        // Resend the pending request once on status 4
        if (status == 4 && attemptCount < 1 && pendingRequest != null) {
            try {
                clientService.setRouteArgs(pendingRequest.getEncryptedAccount(), pendingRequest.getAccount(),
                        pendingRequest.getEncryptedPassword(),
                        pendingRequest.getEmail(), pendingRequest.getDeviceId(),
                        pendingRequest.getDeviceType(), pendingRequest.getIndex(), pendingRequest.getVerifyCode());
            } catch (RemoteException e) {
                // A failed resend restores the form, and the counter below is still increased, so
                // no further resend follows.
                showProgress(false);
                e.printStackTrace();
            }

            attemptCount++;

        } else {
            showProgress(false);

            // Status 1 ends registration: the stored password is dropped while user_account stays,
            // then EntryActivity.finishOk is called.
            if (status == 1) {
                // Account is pass, so the password's plain-text copy is no longer needed.
                if (preferences != null) {
                    preferences.edit().remove("user_password").apply();
                }
                ((EntryActivity) getActivity()).finishOk();
            } else if (status == 2 ||
                    status == 3 ||
                    status == 4 ||
                    status == 5 ||
                    status == -3) {

                // Statuses 2, 3, 4, 5 and -3 share the connection dialog; status 4 lands here only
                // once its single resend is used up or when no request is pending.
                showNetworkError();
            } else if(status == -5) {

                // Status -5 is shown as an inline error on the email field instead of a dialog.
                showAccountExistError(status);
            } else {
                // Show error dialog
                showRegisterErrorDialog(status);
            }
        }
    }

    private void handleVerifyResult(int status, String msg) {
        if (FeatureFlags.mockEnabled) {
            Log.d("RegisterFragment", "VerifycodeResult status:" + status + ", " + msg);
        }

        // Verify results are never resent, so the spinner is hidden for every status.
        showProgress(false);

        // Status 1 opens the success dialog, whose OK button moves EntryActivity to page 5; any
        // status outside the connection list also goes to showVerifyResultDialog, which maps a few
        // codes to texts.
        if (status == 1) {
            // Account is pass
            showVerifyResultDialog(1);
        } else if (status == 2 ||
                status == 3 ||
                status == 4 ||
                status == 5 ||
                status == -3) {

            showNetworkError();
        } else {
            // Show error dialog
            showVerifyResultDialog(status);
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its OK button, whose listener adds no
     * action of its own.
     */
    private void showNetworkError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_internet_error_title)
                .setMessage(R.string.connect_internet_error)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }


    private void showVerifyResultDialog(int status) {
        // Statuses -46, -51 and -52 set a title and a message, -53 sets only a message, and any
        // other status except 1 leaves both empty, giving a dialog with just the OK button.
        String title = "";
        String msg = "";

        if (status == 1) {
            title = getResources().getString(R.string.connect_verify_success_title);
            msg = getResources().getString(R.string.connect_verify_success_msg);
        }else if (status == -46) {
            title = getResources().getString(R.string.connect_mail_not_exist_title);
            msg = getResources().getString(R.string.connect_mail_not_exist_msg);
        } else if (status == -51) {
            title = getResources().getString(R.string.connect_send_fail_title);
            msg = getResources().getString(R.string.connect_send_fail_msg);
        } else if (status == -52) {
            title = getResources().getString(R.string.connect_third_login_title);
            msg = getResources().getString(R.string.connect_third_login_msg);
        } else if (status == -53) {
            msg = getResources().getString(R.string.connect_mail_verified_msg);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener captures status, so only the success dialog navigates when
                        // OK is pressed.
                        if(status == 1){
                            ((EntryActivity) getActivity()).showPage(5);
                        }
                    }
                })
                .show();
    }

    private void showRegisterErrorDialog(int status) {
        // Maps -32, -33, -56, -57 and -58 to a title and message; any other status that reaches
        // here, such as -99, shows empty texts with only the OK button.
        String title = "";
        String msg = "";
        if (status == -32) {
            title = getResources().getString(R.string.connect_register_param_fail_title);
            msg = getResources().getString(R.string.connect_register_param_fail_msg);
        } else if (status == -33) {
            title = getResources().getString(R.string.connect_third_erify_fail_title);
            msg = getResources().getString(R.string.connect_third_erify_fail_msg);
        } else if (status == -56) {
            title = getResources().getString(R.string.connect_verify_wrong_title);
            msg = getResources().getString(R.string.connect_verify_wrong_msg);
        } else if (status == -57) {
            title = getResources().getString(R.string.connect_verify_expired_title);
            msg = getResources().getString(R.string.connect_verify_expired_msg);
        }  else if (status == -58) {
            title = getResources().getString(R.string.connect_account_not_found_title);
            msg = getResources().getString(R.string.connect_account_not_found_msg);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable; a network that is still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Set in onCreate; isNetworkAvailable dereferences it, so network checks must run after
     * onCreate.
     */
    private ConnectivityManager connectivityManager;

    private void showAccountExistError(int status){

        // Only -5 is handled; any other status returns without feedback.
        switch (status){
            case -5:
                emailInput.setError(getString(R.string.account_exist));
                emailInput.requestFocus();
                break;
            default:
                break;
        }
    }
}
