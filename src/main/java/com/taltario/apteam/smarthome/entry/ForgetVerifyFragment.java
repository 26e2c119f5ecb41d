/*
 * Runs the forgot-password verification step: the user types the code they received, and the
 * fragment sends it to the client service together with the account email and the AES-encrypted
 * new password, both read from SETTINGS_PREF. While the call is pending, showProgress swaps the
 * form for a spinner. The outcome comes back through onResult, which posts it to resultHandler so
 * that handleLoginResult or handleVerifyResult runs on the handler's thread. Those methods hide
 * the spinner and then either finish the entry activity or show a dialog chosen by result code.
 * Separately, the loader callbacks turn the device owner's profile email addresses into
 * suggestions for the email field.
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
import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ForgetVerifyFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private AutoCompleteTextView emailInput;
    private EditText codeInput;
    private TextView msgView;

    /**
     * Fetched from EntryActivity once in onCreate; while it is null, pressing Next does nothing.
     */
    private TrackService clientService = null;
    /**
     * Holds the account email and the pending new password, which submitVerifyCode reads and
     * handleLoginResult clears on success.
     */
    private SharedPreferences prefs;

    private Button nextButton;
    private View progressView;
    private View formView;

    private int retryCount = 0;
    private boolean emailCheckEnabled = true;
    private boolean codeCheckEnabled = true;
    private final int mode = 0;

    private ConnectivityManager connectivityManager;

    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs the
     * fragment, so its callbacks run there.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops any further what==0 messages still queued, so one handled message
                    // cancels the pending duplicates.
                    resetHandler.removeMessages(0);
                    break;
            }
        }
    }; // handler


    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg2: 0 selects the login-result path and any other value selects the
            // verify-result path; arg1 carries the result code and obj the server message.
            if (msg.arg2 == 0)
                handleLoginResult(msg.arg1, (String) msg.obj);
            else
                handleVerifyResult(msg.arg1, (String) msg.obj);
        }
    }; // handler

    /**
     * Column order matters: readEmails reads index 0, which is ADDRESS.
     */
    private interface EmailQueryColumns {
        String[] COLUMNS = new String[]{
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY
        };
    }

    /**
     * show dialog
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Maps 41, 44, 45 and 46 to fixed dialogs (account missing, third-party login, wrong
            // code, expired code); any other what value shows nothing and only reaches the base
            // handler.
            switch (msg.what) {
                case 41:
                    // getActivity() is cast to EntryActivity, so this fragment must be hosted by
                    // that activity.
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.retrieve_password_fail)
                            .setMessage(R.string.not_exist_account)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;
                case 44:

                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.third_party_login_title)
                            .setMessage(R.string.third_party_login_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;
                case 45:

                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.connect_verify_wrong_title)
                            .setMessage(R.string.connect_verify_wrong_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;
                case 46:

                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.connect_verify_expired_title)
                            .setMessage(R.string.connect_verify_expired_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;

            }//switch
            super.handleMessage(msg);
        }
    }; // handler


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Theme Color
        Window window = getActivity().getWindow();
        // Lays content out behind the status bar so that the custom status bar colour set below
        // shows through.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbar));
        clientService = ((EntryActivity) getActivity()).getService();
        // Private preferences file shared with the earlier screens of the flow, which store
        // user_account and user_password_forget.
        prefs = getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        ((EntryActivity) getActivity()).setActionBarTitle(getContext().getString(R.string.forgetpassword));
        msgView = (TextView) view.findViewById(R.id.msg);

        codeInput = (EditText) view.findViewById(R.id.verifycode);
        // The phone input class brings up a numeric keypad for the verification code.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        nextButton = (Button) view.findViewById(R.id.BtnRegister);
        nextButton.setText(R.string.pair_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity before any service call, so an offline press shows the
                // network dialog instead of starting the spinner.
                if (isNetworkAvailable()) {
                    submitVerifyCode();
                } else {
                    showNetworkError();
                }
            }
        });

        formView = view.findViewById(R.id.register_form);
        progressView = view.findViewById(R.id.register_progress);

        return view;
    }

    /**
     * Sends the verification code only when a service is bound; the reply arrives later through
     * onResult rather than as a return value.
     */
    private void submitVerifyCode() {
        if (clientService != null) {
            String email = "";
            String password = "";
            // If prefs is missing, email and password stay empty strings and are still sent.
            if (this.prefs != null) {
                email = this.prefs.getString("user_account", "");
                password = this.prefs.getString("user_password_forget", "");
            }

            // Store values at the time of the login attempt.
            String verifyCode = codeInput.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check that a verification code was entered.
            if (TextUtils.isEmpty(verifyCode)) {
                codeInput.setError(getString(R.string.error_field_required));
                focusView = codeInput;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                try {
                    // The spinner is shown before the call so that it covers the whole round trip;
                    // handleLoginResult or handleVerifyResult hides it again.
                    showProgress(true);
                    // encryptAes returns null if encryption throws, and that null is passed
                    // straight to the service.
                    clientService.setContact(email, verifyCode, encryptAes(password), "Android", getAndroidId());
                } catch (RemoteException ex) {
                    // The catch block undoes the progress state, because no result callback will
                    // follow a failed remote call.
                    showProgress(false);
                    ex.printStackTrace();
                    showNetworkError();
                }
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes of content with AES in CBC mode with PKCS5 padding, using the fixed
     * key and IV below, and returns the ciphertext as one unbroken Base64 line (NO_WRAP).
     */
    private static String encryptAes(String content) {
        String base64 = null;
        try {
            // Both the IV and the key come from constant string literals, so the server must use
            // the same two values to decrypt.
            byte[] iv = "1234567890123456".getBytes("UTF-8");
            byte[] keyb = "PLACEHOLDER_AES_KEY_32_BYTES_XXX".getBytes("UTF-8");
            byte[] data = content.getBytes("UTF-8");

            IvParameterSpec ivspec = new IvParameterSpec(iv);

            SecretKeySpec key = new SecretKeySpec(keyb, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

            byte[] encrypted = cipher.doFinal(data);
            base64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d("momo", "EncryptAES Exception==>" + e );
        }
        return base64;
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
            // Uses the platform's short animation duration for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The form, the Next button and the message are hidden or shown at once, before the
            // fade starts.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            nextButton.setVisibility(show ? View.GONE : View.VISIBLE);
            msgView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the final visibility again when the fade ends, so the view is left in
                    // the requested state after the animation.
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
            nextButton.setVisibility(show ? View.GONE : View.VISIBLE);
            msgView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the data rows of the device owner's profile contact, filtered to email rows,
        // with any primary address sorted first.
        return new CursorLoader(getActivity(),
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), EmailQueryColumns.COLUMNS,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    /**
     * Collects the first column of each row into a list; with an empty cursor, isAfterLast is
     * already true after moveToFirst, so the list stays empty.
     */
    public void readEmails(Loader<Cursor> loader, Cursor cursor) {
        List<String> emails = new ArrayList<String>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        setEmailSuggestions(emails);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The callbacks interface is used raw, so the loaded data arrives as Object and is cast to
        // Cursor here.
        readEmails(loader, (Cursor) cursor);
    }

    private void setEmailSuggestions(List<String> emails) {
        // Replaces the email field's suggestions with the loaded addresses, using the stock
        // single-line dropdown row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, emails);
        emailInput.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        ((EntryActivity) getActivity()).setCurrentPage(5);
        super.onResume();
    }

    /**
     * Reads the device's ANDROID_ID setting, which submitVerifyCode sends alongside the platform
     * name.
     */
    private String getAndroidId() {
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    /**
     * Entry point for the service result; it may be called from any thread because the work is
     * handed to resultHandler.
     */
    public void onResult(int resultCode, String errMsg) {
        // arg2 stays at its default of 0, so messages built here are routed to handleLoginResult.
        Message message = new Message();
        message.arg1 = resultCode;
        message.obj = errMsg;
        resultHandler.sendMessage(message);
    }

    /**
     * Always hides the progress UI first, then branches on the server result code.
     */
    private void handleLoginResult(int resultCode, String errMsg) {
        if (FeatureFlags.mockEnabled)
            Log.d("RegisterFragment", "loginResult status:" + resultCode);

        showProgress(false);
        // Example: code 1 deletes the stored plain-text password and closes the flow with
        // finishOk; -46 posts 41 (account missing); -51 goes to showResultDialog; -52 posts 44;
        // -56 posts 45; -57 posts 46.
        if (resultCode == 1) {
            // The new password is set, so its plain-text copy is no longer needed.
            if (this.prefs != null) {
                this.prefs.edit().remove("user_password_forget").apply();
            }
            ((EntryActivity) getActivity()).finishOk();
        } else if (resultCode == -46) {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "Have_exit_Email");
            // The dialogs go through dialogHandler, so they are shown on a later pass of the
            // message loop, not within this call.
            dialogHandler.sendMessage(dialogHandler.obtainMessage(41));
        } else if (resultCode == -51) {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "send_email_fail");
            showResultDialog(resultCode);
        } else if (resultCode == -52) {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "third_party_login");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(44));
        } else if (resultCode == -56) {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "Email_verify_wrong");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(45));
        } else if (resultCode == -57) {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "Email_verify_expired");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(46));
        } else {
            if (FeatureFlags.mockEnabled)
                Log.d("RegisterFragment", "Login Fail, errMsg:" + errMsg);
            // 2, 3, 4, 5 and -3 are treated as connection failures; any other unlisted code only
            // logs (when the flag is on) and leaves the form visible with no dialog.
            if (resultCode == 2 ||
                    resultCode == 3 ||
                    resultCode == 4 ||
                    resultCode == 5 ||
                    resultCode == -3) {
                showNetworkError();
            }

        }
    }

    /**
     * Unlike handleLoginResult, it never finishes the activity: success shows a dialog, and every
     * other code goes either to the network dialog or to showResultDialog.
     */
    private void handleVerifyResult(int resultCode, String errMsg) {
        if (FeatureFlags.mockEnabled)
            Log.d("RegisterFragment", "VerifycodeResult status:" + resultCode + ", " + errMsg);
        showProgress(false);
        if (resultCode == 1) {
            showResultDialog(1);
        } else {
            // Same set of network codes as in handleLoginResult.
            if (resultCode == 2 ||
                    resultCode == 3 ||
                    resultCode == 4 ||
                    resultCode == 5 ||
                    resultCode == -3) {
                showNetworkError();
            } else {
                showResultDialog(resultCode);
            }
        }
    }

    private void showNetworkError() {
        // The dialog cannot be cancelled and its OK button has no action, so tapping OK just
        // dismisses it and leaves the form as it was.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_internet_error_title)
                .setMessage(R.string.connect_internet_error)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.
                        OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                })
                .show();
    }

    /**
     * Picks the title and message by result code; for -53 only the message is set, and for any
     * code not listed (e.g. -56) the dialog shows with an empty title and message.
     */
    private void showResultDialog(int resultCode) {
        String title = "";
        String msg = "";
        if (resultCode == 1) {
            title = getResources().getString(R.string.connect_verify_success_title);
            msg = getResources().getString(R.string.connect_verify_success_msg);
        } else if (resultCode == -46) {
            title = getResources().getString(R.string.connect_mail_not_exist_title);
            msg = getResources().getString(R.string.connect_mail_not_exist_msg);
        } else if (resultCode == -51) {
            title = getResources().getString(R.string.connect_send_fail_title);
            msg = getResources().getString(R.string.connect_send_fail_msg);
        } else if (resultCode == -52) {
            title = getResources().getString(R.string.connect_third_login_title);
            msg = getResources().getString(R.string.connect_third_login_msg);
        } else if (resultCode == -53) {
            msg = getResources().getString(R.string.connect_mail_verified_msg);
        }


        // Built from getActivity(), so it needs the fragment to still be attached when the result
        // arrives.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.
                        OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                })
                .show();
    }

    private boolean isNetworkAvailable() {
        // With no active network, getActiveNetworkInfo returns null and this returns false; a
        // network that is still connecting counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
