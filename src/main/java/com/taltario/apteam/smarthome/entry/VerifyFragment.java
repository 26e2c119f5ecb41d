/*
 * Registers a new account after the user enters the emailed verification code, using the address
 * and password saved earlier in "SETTINGS_PREF", both encrypted by encryptAes. attemptRegister
 * keeps a RegisterRequest copy and sends the same arguments through setRouteArgs; that copy lets
 * handleRegisterResult resend the request once when the result is 4. Answers arrive through
 * postRegisterResult, whose ret value picks handleRegisterResult (0) or handleVerifyCodeResult
 * (any other value) on registerHandler's looper. Success removes the stored password and calls
 * finishOk on the host; other results pick a dialog by code. The LoaderCallbacks half reads the
 * device profile's email addresses into an autocomplete adapter.
 */
package com.taltario.apteam.smarthome.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
 * Like ResendMailFragment, it must be hosted by EntryActivity, since several methods cast
 * getActivity() to it.
 */
public class VerifyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private SharedPreferences preferences;
    private ConnectivityManager connectivityManager;
    private AutoCompleteTextView emailField;
    private EditText verifyCodeInput;
    private View formView;
    private View progressView;
    private Button registerButton;
    private TextView messageView;
    private TrackService accountService = null;
    /**
     * Holds the arguments of the latest attempt so the retry in handleRegisterResult can resend
     * exactly the same request.
     */
    private RegisterRequest registerRequest;
    /**
     * Reset to 0 by each attemptRegister; the retry check allows one resend per attempt.
     */
    private int registerAttempts = 0;
    private final int maxRetries = 0;
    private boolean showLoginHint = true;
    private boolean showRegisterHint = true;

    /**
     * On message 0 it clears any other pending 0 messages and does nothing more.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    timeoutHandler.removeMessages(0);
                    break;
            }
        }
    };

    /**
     * arg2 carries the ret value from postRegisterResult: 0 routes to the register handler, any
     * other value to the verify-code handler.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg2==0)
                handleRegisterResult(msg.arg1, (String)msg.obj);
            else
                handleVerifyCodeResult(msg.arg1, (String)msg.obj);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getActivity().getWindow();
        View decor = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.statusbar));
        // Copied once from the host, so a null service makes every press of the register button do
        // nothing.
        accountService = ((EntryActivity)getActivity()).getService();
        preferences = getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE) ;
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        ((EntryActivity)getActivity()).setActionBarTitle(getContext().getString(R.string.register));
        messageView = (TextView) view.findViewById(R.id.msg);
        verifyCodeInput = (EditText) view.findViewById(R.id.verifycode);
        // The phone input type brings up a digit keypad for the code.
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);

        registerButton = (Button) view.findViewById(R.id.BtnRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable())
                    attemptRegister();
                else
                    showNetworkError();
            }
        });

        formView = view.findViewById(R.id.register_form);
        progressView = view.findViewById(R.id.register_progress);
        return view;
    }

    /**
     * Reads the stored account and password, requires a non-empty code, then shows the spinner and
     * sends the request; the result comes back later through postRegisterResult.
     */
    private void attemptRegister() {

        if(accountService != null) {

            String email = "";
            String password = "";

            // Without preferences, or with nothing stored under these keys, both values stay empty
            // strings and are still sent.
            if(preferences != null) {
                email = preferences.getString("user_account", "");
                password = preferences.getString("user_password", "");
            }

            String code = verifyCodeInput.getText().toString();
            boolean cancel = false;
            View focusView = null;

            // Check that a verification code was entered.
            if (TextUtils.isEmpty(code)) {
                verifyCodeInput.setError(getString(R.string.error_field_required));
                focusView = verifyCodeInput;
                cancel = true;
            }
            if (cancel) {
                focusView.requestFocus();
            }
            else {
                try {
                    showProgress(true);
                    // Each new press gets its own single retry, however earlier attempts ended.
                    registerAttempts = 0;
                    // Argument order is encrypted address, address, encrypted password, address as
                    // email, Android ID, "D", 0, code; the retry reads them back through the
                    // matching getters. encryptAes may return null, which is passed on unchanged.
                    registerRequest = new RegisterRequest(encryptAes(email),
                            email,encryptAes(password),email,getAndroidId(),"D",0,code);
                    // encryptAes is called again instead of reusing the stored values; with a
                    // fixed key and IV the same input gives the same ciphertext, so both carry
                    // identical values.
                    accountService.setRouteArgs(encryptAes(email),
                            email,encryptAes(password),email,getAndroidId(),"D",0,code);
                } catch (RemoteException e) {
                    showProgress(false);
                    e.printStackTrace();
                    showNetworkError();
                }
            }
        }
    }

    /**
     * AES in CBC mode with PKCS5 padding, key and IV taken as UTF-8 bytes of the two constants,
     * result Base64 encoded. Padding rounds up to whole 16-byte blocks: a 5-byte input gives 16
     * bytes and 24 Base64 characters, a 16-byte input gives 32 bytes and 44 characters. Any
     * exception, such as null data or a key that is not 16, 24 or 32 bytes, is logged and yields
     * null.
     */
    private static String encryptAes(String data) {
        String encData = null;
        try {
            String ivTem = "1234567890123456";
            String keyStr = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";
            // CBC needs an IV of exactly 16 bytes, the AES block size; any other length makes init
            // throw.
            byte[] strIv = ivTem.getBytes("UTF-8");
            byte[] strKey = keyStr.getBytes("UTF-8");
            byte[] strData = data.getBytes("UTF-8");
            IvParameterSpec iv = new IvParameterSpec(strIv);
            SecretKeySpec key = new SecretKeySpec(strKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(strData);
            // NO_WRAP keeps the output on one line with no trailing newline.
            encData = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d("momo", "EncryptAES Exception==>" + e);
            return null;
        }
        return encData;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Here the register button and message text are hidden or shown instantly; only the
            // form and spinner fade.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            registerButton.setVisibility(show ? View.GONE : View.VISIBLE);
            messageView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The spinner fades the opposite way to the form, so exactly one of them ends visible.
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
            // The fallback sets the same four visibilities as the animated branch, just without
            // fading.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            registerButton.setVisibility(show ? View.GONE : View.VISIBLE);
            messageView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Queries the data rows of the device owner's profile contact, keeps only email rows and sorts
     * primary addresses first; with no primary set, the order is whatever the provider returns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(getActivity(),
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), EmailQuery.projection,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email
                        .CONTENT_ITEM_TYPE},

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        loadEmailsFromCursor(cursorLoader, cursor);
    }

    /**
     * Column 0 is ADDRESS, per EmailQuery.projection. An empty cursor leaves moveToFirst on
     * after-last, so the loop is skipped and an empty list is set.
     */
    public void loadEmailsFromCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        setEmailSuggestions(emails);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Column order matters: loadEmailsFromCursor reads index 0 as the address; IS_PRIMARY is
     * fetched but not read.
     */
    private interface EmailQuery {
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };
    }

    /**
     * Each loaded address becomes a one-line dropdown suggestion for emailField.
     */
    private void setEmailSuggestions(List<String> emails) {
        ArrayAdapter<String> emailsAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, emails);
        emailField.setAdapter(emailsAdapter);
    }

    /**
     * True only while the spinner and all its ancestors are visible and attached, so the host can
     * tell a request is pending.
     */
    public boolean isProgressShown() {
        return progressView.isShown();
    }

    /**
     * Registers this screen as page 5 with the host before the base resume runs.
     */
    @Override
    public void onResume() {

        ((EntryActivity)getActivity()).setCurrentPage(5);
        super.onResume();
    }

    /**
     * The secure Android ID is sent as the device identifier in the register request.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    /**
     * ret selects the handler: 0 means a register result, any other value a verify-code result.
     * result goes in arg1 and msg in obj.
     */
    public void postRegisterResult(int result, String msg, int ret) {
        Message message = new Message();
        message.arg1 = result;
        message.arg2 = ret;
        message.obj = msg;
        registerHandler.sendMessage(message);
    }

    /**
     * A first result of 4 resends the stored request and keeps the spinner up; any other result,
     * or a second 4, ends the attempt. Trace: 4 with registerAttempts 0 resends and sets it to 1;
     * another 4 then fails the check and shows the network dialog.
     */
    private void handleRegisterResult(int result, String msg) {
        if (FeatureFlags.mockEnabled)
            Log.d("RegisterFragment", "RegisterResult status:" + result+", "+msg);
        // Retry the register request once on result 4.
        if(result ==4 && registerAttempts < 1 && registerRequest != null){
            try {
                accountService.setRouteArgs(registerRequest.getEncryptedAccount(), registerRequest.getAccount(), registerRequest.getEncryptedPassword(),
                        registerRequest.getEmail(), registerRequest.getDeviceId(), registerRequest.getDeviceType(), registerRequest.getAccountType(),registerRequest.getVerifyCode());
            } catch (RemoteException e) {
                // A failed resend hides the spinner without a dialog, and registerAttempts still
                // rises, so a later 4 goes to the network dialog.
                showProgress(false);
                e.printStackTrace();
            }

            registerAttempts++;
        }else {
            // Every final outcome, success or failure, puts the form back first.
            showProgress(false);
            if (result == 1) {
                // The account is made, so the password's plain-text copy is no longer needed.
                if (preferences != null) {
                    // Once the account exists, the stored password is dropped so the plain text no
                    // longer lingers in preferences.
                    preferences.edit().remove("user_password").apply();
                }
                ((EntryActivity) (getActivity())).finishOk();
            } else {
                // 2, 3, 4, 5 and -3 get the network dialog here, including a 4 that comes after
                // the one retry.
                if (result == 2 || result == 3 || result == 4 || result == 5 || result == -3) {
                    showNetworkError();
                } else {
                    // Only -5 gets the account-exists dialog; every other code goes to
                    // showRegisterErrorDialog, which picks its text by code.
                    if (result == -5)
                        showAccountExistError(result);
                    else
                        showRegisterErrorDialog(result);
                }
            }
        }
    }

    /**
     * No retry here: the spinner is hidden, 1 shows the success dialog, the five network codes
     * show the network dialog, and every other code goes to showVerifyResultDialog.
     */
    private void handleVerifyCodeResult(int result, String msg) {
        if (FeatureFlags.mockEnabled)
            Log.d("RegisterFragment", "VerifycodeResult status:" + result+", "+msg);
        showProgress(false);
        if(result == 1) {
            showVerifyResultDialog(1);
        } else if (result == 2 || result == 3 || result == 4 || result == 5 || result == -3) {
            showNetworkError();
        } else {
            showVerifyResultDialog(result);
        }
    }

    private void showNetworkError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_internet_error_title)
                .setMessage(R.string.connect_internet_error)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .show();
    }

    /**
     * Title and message start empty and are filled only for 1, -46, -51, -52 and -53; -53 sets
     * only the message, so its dialog has an empty title.
     */
    private void showVerifyResultDialog(int result){
        String title = "";
        String message = "";

        if(result == 1){
            title = getResources().getString(R.string.connect_verify_success_title);
            message = getResources().getString(R.string.connect_verify_success_msg);
        }else if(result == -46){
            title = getResources().getString(R.string.connect_mail_not_exist_title);
            message = getResources().getString(R.string.connect_mail_not_exist_msg);
        }else if(result == -51){
            title = getResources().getString(R.string.connect_send_fail_title);
            message = getResources().getString(R.string.connect_send_fail_msg);
        }else if(result == -52){
            title = getResources().getString(R.string.connect_third_login_title);
            message = getResources().getString(R.string.connect_third_login_msg);
        }else if(result == -53){
            message = getResources().getString(R.string.connect_mail_verified_msg);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .show();
    }

    /**
     * Picks text for -32, -33, -56, -57 and -58; any other code leaves both strings empty. The
     * dialog cannot be cancelled, so OK is the only way out.
     */
    private void showRegisterErrorDialog(int result){
        String title = "";
        String message = "";
        if(result == -32){
                title = getResources().getString(R.string.connect_register_param_fail_title);
                message = getResources().getString(R.string.connect_register_param_fail_msg);
        }else if(result == -33){
                title = getResources().getString(R.string.connect_third_erify_fail_title);
                message = getResources().getString(R.string.connect_third_erify_fail_msg);
        }else if(result == -56){
                title = getResources().getString(R.string.connect_verify_wrong_title);
                message = getResources().getString(R.string.connect_verify_wrong_msg);
        }else if(result == -57){
                title = getResources().getString(R.string.connect_verify_expired_title);
                message = getResources().getString(R.string.connect_verify_expired_msg);
        }else if(result == -58){
                title = getResources().getString(R.string.connect_account_not_found_title);
                message = getResources().getString(R.string.connect_account_not_found_msg);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hides the spinner again on OK; handleRegisterResult has already hidden
                        // it, so this only guarantees the form is visible.
                        showProgress(false);
                    }
                })
                .show();
    }

    /**
     * Same check as in ResendMailFragment: no active network, or one neither connected nor
     * connecting, counts as offline.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Only -5 shows anything: unlike the other dialogs this one is cancelable, and its null
     * listener means OK only dismisses it. The spinner is hidden right after the dialog is shown.
     */
    private void showAccountExistError(int error) {

        String errorMessage;

        switch (error) {

            case -5: {
                errorMessage = getString(R.string.account_exist);
                new AlertDialog.Builder(getActivity())
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.pair_ok, null)
                        .show();

                showProgress(false);
                break;
            }
        }
    }

}
