/*
 * Runs a login form: it checks the username and password fields, saves the account name in shared
 * preferences, encrypts the password with AES and passes the account, ciphertext and device ID to
 * a service obtained from the host activity. The service's answer comes back through
 * sendResultMessage, which posts a message to a Handler so that handleLoginResult runs on that
 * Handler's looper. handleLoginResult resends the stored request once on status 4. Otherwise it
 * hides the progress view and sends the user on to the activity, a dialog or a field error.
 * onCreate must run before any login attempt, because it fetches the service, the preferences and
 * the connectivity manager that the later methods use.
 */
package com.taltario.apteam.smarthome.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.model.LoginRequest;
import com.taltario.apteam.smarthome.config.FeatureFlags;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A login screen to let user login
 */

public class LoginFragment extends Fragment {
    private Button signInButton;
    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private TextView forgetPasswordView;
    private ImageView passwordToggle;
    private View formView;
    private View progressView;
    private ConnectivityManager connectivityManager;
    private SharedPreferences prefs;
    /**
     * Set in onCreate from the host activity and may still be null there, in which case
     * attemptLogin returns without doing anything.
     */
    private TrackService loginService = null;
    /**
     * Holds the credentials of the latest submitted attempt so handleLoginResult can resend them
     * without reading the form again.
     */
    private LoginRequest loginRequest;
    /**
     * Number of resends since the last attemptLogin; reset to 0 on each new attempt and compared
     * against 1 so at most one resend happens per attempt.
     */
    private int loginAttempts = 0;

    /**
     * Starts true; a click while true shows the password as plain text and clears the flag, and a
     * click while false masks it again and sets the flag.
     */
    private boolean passwordVisible = true;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; arg1 carries the status code and obj the error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            handleLoginResult(message.arg1, (String) message.obj);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getActivity().getWindow();

        // Lets the layout extend under the status bar; the window flag on the next line is what
        // allows setStatusBarColor to take effect.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.statusbar));

        prefs = getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);
        // The host activity must be an EntryActivity, otherwise this cast throws
        // ClassCastException; the same cast is used for navigation throughout.
        loginService = ((EntryActivity) getActivity()).getService();
        connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        ((EntryActivity)getActivity()).setActionBarTitle(getContext().getString(R.string.login));

        usernameInput = (AutoCompleteTextView) v.findViewById(R.id.username);
        passwordInput = (EditText) v.findViewById(R.id.password);
        forgetPasswordView = (TextView) v.findViewById(R.id.mforget);
        passwordToggle = (ImageView)v.findViewById(R.id.pwd_im);

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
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

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EntryActivity)getActivity()).showPage(3);
            }
        });

        // IME_NULL is the action id reported for the Enter key, so pressing Enter in the password
        // field behaves like the sign-in button; returning true consumes the event.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_NULL) {
                    if (isNetworkAvailable()) {
                        attemptLogin();
                    } else {
                        showNetworkError();
                    }
                    return true;
                }
                return false;
            }
        });

        signInButton = (Button) v.findViewById(R.id.BtnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    attemptLogin();
                } else {
                    showNetworkError();
                }
            }
        });

        formView = v.findViewById(R.id.login_form);
        progressView = v.findViewById(R.id.login_progress);

        // Returns false, so every key event passes on to the default handling.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        v.setFocusableInTouchMode(true);
        return v;
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        if (loginService == null)
            return;

        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String email = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The password is checked before the email, and focusView is overwritten by the email
        // checks, so when both fields are invalid the username field gets focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordInput.setError(getString(R.string.error_password_too_short));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            cancel = true;
        } else if (!isValidEmail(email)) {
            usernameInput.setError(getString(R.string.error_invalid_email));
            focusView = usernameInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The account name is stored for later use, and any stored password entry is removed
            // on each attempt.
            if (prefs != null) {
                prefs.edit().putString("user_account", email).apply();
                prefs.edit().remove("user_password").apply();
            }
            try {
                loginAttempts = 0;
                // loginRequest receives the same account, encrypted password and device ID that
                // are sent on the next line, so a resend in handleLoginResult repeats this exact
                // request.
                loginRequest = new LoginRequest(email, encryptPassword(password), getAndroidId());
                loginService.setName(email, encryptPassword(password), getAndroidId());
            } catch (RemoteException e) {
                showProgress(false);
                e.printStackTrace();
                showNetworkError();
            }
        }
    }
    /**
     * Encodes the password as UTF-8, encrypts it with AES in CBC mode with PKCS5 padding and
     * returns the ciphertext as single-line Base64. For example, a 5-byte password is padded to
     * one 16-byte block, which gives 24 Base64 characters, and a 16-byte password gives two blocks
     * and 44 characters. Any exception is only logged, and the method then returns null.
     */
    private static String encryptPassword(final String password) {
        String hash = null;

        try {
            byte[] iv = "1234567890123456".getBytes("UTF-8");
            byte[] key = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes("UTF-8");

            byte[] unencryptedBytes = password.getBytes("UTF-8");

            IvParameterSpec ivParamsSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParamsSpec);
            byte[] encryptedBytes = cipher.doFinal(unencryptedBytes);

            hash = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d("momo", "EncryptAES Exception==>" + e);
        }
        return hash;
    }
    private boolean isValidEmail(String email) {
        // The only rule is that the text contains an '@' somewhere, so "a@" passes and
        // "user.example" fails.
        return email.contains("@");
    }

    private boolean isValidPassword(String password) {
        // Counts UTF-16 characters: "abcd" passes and "abc" fails.
        return password.length() >= 4;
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
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Each view's final visibility is set both before its fade starts and again in
            // onAnimationEnd, so it ends in the right state even if the animation is cut short.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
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

            // The sign-in button is hidden while progress is shown, so the button cannot start a
            // second attempt until showProgress(false) runs.
            signInButton.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            signInButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    private String getAndroidId() {
        // The Settings.Secure ANDROID_ID value is sent with each request as the device identifier.
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Safe to call from any thread that can reach the fragment, because handling is deferred to
     * the Handler's looper; status goes in arg1 and errMsg in obj.
     */
    public void sendResultMessage(int status, String errMsg) {
        android.os.Message message = new android.os.Message();
        message.arg1 = status;
        message.obj = errMsg;
        handler.sendMessage(message);
    }

    private void handleLoginResult(int status, String errMsg) {
        // Status logging happens only when the mock feature flag is on.
        if (FeatureFlags.mockEnabled)
            Log.d("Login", "loginResult status:" + status);

        // Retry once with the stored request before reporting the result
        if (status == 4 && loginAttempts < 1 && loginRequest != null) {
            try {
                loginService.setName(loginRequest.getAccount(), loginRequest.getPassword(), loginRequest.getDeviceId());
            } catch (RemoteException e) {
                showProgress(false);
                e.printStackTrace();
            }

            ++loginAttempts;
            return;
        }

        // From here on, every path ends the attempt, so the form is shown again before the result
        // is acted on.
        showProgress(false);

        // Status 1 is success, -54 is an unverified email, and 2, 3, 4, 5 and -3 lead to the
        // network dialog; any other code goes to showLoginError.
        if (status == 1) {
            // success
            if (FeatureFlags.mockEnabled)
                Log.d("Login", "Login Success");
            ((EntryActivity)getActivity()).onActionSuccess(1);
        } else if (status == -54) {
            if (FeatureFlags.mockEnabled)
                Log.d("Login", "Login Email_Not_VERIFY");
            showUnverifiedEmailDialog();
        } else {
            // failed
            if (FeatureFlags.mockEnabled)
                Log.d("Login", "Login Fail, errMsg:" + errMsg);

            if (status == 2 || status == 3
                    || status == 4 || status == 5
                    || status == -3)
                showNetworkError();
            else
                showLoginError(status);
        }
    }


    /**
     * isShown is true only when the view and all its ancestors are visible, so it reports false
     * while the fragment's view is detached or hidden.
     */
    public boolean isProgressShown() {
        return progressView.isShown();
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network, or a
        // disconnected one, returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showNetworkError() {
        // The dialog cannot be dismissed by back or an outside tap; its OK button only closes it.
        new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.connect_internet_error_title).
                setMessage(R.string.connect_internet_error).setCancelable(false)
                .setPositiveButton(R.string.pair_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    private void showUnverifiedEmailDialog() {
        new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.mail_not_verified).
                setCancelable(false)
                .setPositiveButton(R.string.pair_ok,
                        new DialogInterface.OnClickListener() {
                            // Pressing OK asks the activity to show page 4.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((EntryActivity) getActivity()).showPage(4);
                            }
                        }).show();
    }


    @Override
    public void onResume() {
        ((EntryActivity)getActivity()).setCurrentPage(2);

        super.onResume();
    }

    private void showLoginError(int status) {
        // Only -1 (marks the username) and -2 (marks the password) are handled; any other code
        // shows nothing beyond the form that handleLoginResult has already restored.
        switch (status) {
            case -1:
                usernameInput.setError(getString(R.string.error_incorrect_user));
                usernameInput.requestFocus();
                break;
            case -2:
                passwordInput.setError(getString(R.string.error_incorrect_password));
                passwordInput.requestFocus();
                break;
        }
    }

}
