/*
 * Lets the user enter an email address and asks the bound TrackService to resend a verification
 * mail, then reports the outcome in a dialog. onCreate fetches the preferences, the service from
 * the host EntryActivity and the ConnectivityManager, so it must run before any click. A click on
 * the send button checks connectivity, then attemptLogin validates the address, saves it under
 * "user_account", shows the spinner and calls setHint. The answer comes back later through
 * postLoginResult, which hops onto loginHandler. There handleLoginResult hides the spinner and
 * turns the result code into a message for resultHandler, which builds the matching dialog.
 */
package com.taltario.apteam.smarthome.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;

/**
 * Hosted only by EntryActivity: several methods cast getActivity() to it, so any other host throws
 * ClassCastException.
 */
public class ResendMailFragment extends Fragment {

    /**
     * Opened on "SETTINGS_PREF"; the address saved here under "user_account" is the same key
     * VerifyFragment reads back as the account to register.
     */
    private SharedPreferences preferences;
    private ConnectivityManager connectivityManager;
    private AutoCompleteTextView emailField;
    private View formView;
    private View progressView;
    /**
     * Stays null until onCreate copies it from the host; while null, attemptLogin returns without
     * validating, showing the spinner or reporting anything.
     */
    private TrackService accountService = null;

    /**
     * A no-argument Handler runs on the looper of the thread that created it, so results posted
     * from any thread reach handleLoginResult there, where views and dialogs may be touched.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleLoginResult(msg.arg1, (String)msg.obj);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend under the status bar with stable insets and tints the bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what makes setStatusBarColor take effect.
        Window window = getActivity().getWindow();
        View decor = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.statusbar));

        preferences = getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);
        // Reads the service once; if the host binds a different one later, this fragment keeps the
        // old reference.
        accountService = ((EntryActivity)getActivity()).getService();
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_resend, container, false);

        ((EntryActivity)getActivity()).setActionBarTitle(getContext().getString(R.string.resendverifymail));

        emailField = (AutoCompleteTextView) view.findViewById(R.id.username);

        Button send = (Button)view.findViewById(R.id.BtnSave);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an active network that is connected or connecting counts; otherwise the
                // service is never called and the connection dialog is shown instead.
                if(isNetworkAvailable())
                    attemptLogin();
                else
                    showNetworkError();
            }
        });

        formView = view.findViewById(R.id.login_form);
        progressView = view.findViewById(R.id.login_progress);
        // Returning false for every key consumes nothing, so back and other keys keep their
        // default handling; setFocusableInTouchMode lets the root view hold focus so it can
        // receive key events.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }

        });
        view.setFocusableInTouchMode(true);

        return view;
    }

    /**
     * Despite its name, this sends the resend-mail request: validate the field, and only if it
     * passes, save the address, show the spinner and call setHint.
     */
    private void attemptLogin() {
        if(accountService != null) {
            // Reset errors.
            emailField.setError(null);
            // Store values at the time of the login attempt.
            String email = emailField.getText().toString();

            // cancel and focusView are set together, so focusView is never null when cancel is
            // true.
            boolean cancel = false;
            View focusView = null;

            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                emailField.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!isEmailValid(email)) {
                emailField.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                // Show a progress spinner and ask the service to resend the mail.
                showProgress(true);
                // The address is stored before the remote call, so it stays saved even if the call
                // throws.
                if(preferences != null)
                    preferences.edit().putString("user_account", email).apply();
                try {
                    if (FeatureFlags.mockEnabled)
                        Log.d("ResendMailFragment", "attemptLogin");
                    // setHint only starts the request; the spinner stays up until a result arrives
                    // through postLoginResult.
                    accountService.setHint(email);
                } catch (RemoteException e) {
                    showProgress(false);
                    e.printStackTrace();
                    showNetworkError();
                }

            }
        }
    }

    /**
     * Only the '@' is checked: "a@" passes, while "a.b" fails and gets the invalid-email error.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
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
            // Fade time comes from the platform's short animation duration, so both views animate
            // for the same length.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again in onAnimationEnd, so the final state holds even
            // when a later call interrupts this fade.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress view mirrors the form: whenever one ends visible, the other ends gone.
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
            // Without animation support the swap is instant, with the same final visibility as the
            // animated branch.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the user must press OK; the empty listener only lets the button dismiss
     * the dialog. It is shown when no network is found, when a remote call throws and for the
     * transport-level result codes.
     */
    private void showNetworkError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_internet_error_title)
                .setMessage(R.string.connect_internet_error)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Called by whoever receives the service's answer. Packs the code into arg1 and the text into
     * obj, then posts to loginHandler, so the caller's thread never touches views.
     */
    public void postLoginResult(int result, String msg) {
        Message message = new Message();
        message.arg1 = result;
        message.obj = msg;
        loginHandler.sendMessage(message);
    }

    /**
     * Hides the spinner for every code, then maps it: 1 posts 42 (success), and -46, -51, -52, -53
     * and -55 post 41, 43, 44, 45 and 46. Codes 2, 3, 4, 5 and -3 show the network dialog; any
     * other code is only logged. For example, -53 posts message 45, whose dialog uses the
     * email_has_been_verified strings.
     */
    private void handleLoginResult(int result, String msg) {
        if (FeatureFlags.mockEnabled)
            Log.d("ResendMailFragment", "loginResult status:" + result);
        // Done first, so the form is back whatever the outcome, even for codes that show nothing.
        showProgress(false);
        if(result == 1) {
            // Dialogs are built in a second handler pass, after this method has already restored
            // the form.
            resultHandler.sendMessage(resultHandler.obtainMessage(42));
        } else if(result == -46) {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "Have_exit_Email");
            resultHandler.sendMessage(resultHandler.obtainMessage(41));
        } else if(result == -51) {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "send_email_fail");
            resultHandler.sendMessage(resultHandler.obtainMessage(43));
        } else if(result == -52) {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "third_party_login");
            resultHandler.sendMessage(resultHandler.obtainMessage(44));
        } else if(result == -53) {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "email_has_been_verified");
            resultHandler.sendMessage(resultHandler.obtainMessage(45));
        } else if(result == -55) {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "Email_last_verified");
            resultHandler.sendMessage(resultHandler.obtainMessage(46));
        } else {
            if (FeatureFlags.mockEnabled)
                Log.d("ResendMailFragment", "Login Fail, errMsg:"+msg);
            // These five codes share the network dialog; a code outside every list leaves the user
            // on the form with no message.
            if (result == 2 || result == 3 || result == 4 || result == 5 || result == -3) {
                showNetworkError();
            }
        }
    }

    /**
     * Builds one non-cancelable dialog per message code; codes other than 41 to 46 show nothing.
     * Codes 41 and 43 share the not_exist_account message under different titles. Only the success
     * dialog's OK does more than dismiss.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 41:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.send_verify_mail_fail)
                            .setMessage(R.string.not_exist_account)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                    break;
                case 42:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.resend_mail_success_title)
                            .setMessage(R.string.resend_mail_success_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {

                                // After a successful resend, OK hands control back to the host
                                // through onActionSuccess(1); leaving the screen is up to
                                // EntryActivity.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((EntryActivity)getActivity()).onActionSuccess(1);
                                }
                            })
                            .show();
                    break;
                case 43:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.send_email_fail_title)
                            .setMessage(R.string.not_exist_account)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                    break;
                case 44:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.third_party_login_title)
                            .setMessage(R.string.third_party_login_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                    break;
                case 45:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.email_has_been_verified_title)
                            .setMessage(R.string.email_has_been_verified_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                    break;
                case 46:
                    new AlertDialog.Builder(((EntryActivity) getActivity()))
                            .setTitle(R.string.email_last_verified_title)
                            .setMessage(R.string.email_last_verified_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                    break;
            }
            // The base Handler.handleMessage does nothing, so the switch above is the whole
            // effect.
            super.handleMessage(msg);
        }
    };

    /**
     * isShown is true only when the view and all its ancestors are visible and attached, so the
     * host can check whether a request is in flight.
     */
    public boolean isProgressShown() {
        return progressView.isShown();
    }

    /**
     * Registers this screen as page 3 with the host before the base resume runs.
     */
    @Override
    public void onResume() {

        ((EntryActivity)getActivity()).setCurrentPage(3);
        super.onResume();
    }

    /**
     * A null active-network result, as in airplane mode, counts as offline.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
