/*
 * Runs a password-reset screen that collects an account email and a new password typed twice,
 * checks them, saves the account and new password to shared preferences, then asks the bound
 * TrackService to send a verification code while a progress view replaces the form. Results come
 * in through postResult, which queues a Message on resultHandler. Its arg2 chooses login-style or
 * register-style handling. Those handlers hide the progress view and then finish the activity,
 * show an alert directly, or post a code to dialogHandler, which builds the alert. The host must
 * be EntryActivity, which supplies the service, the action bar title and page navigation.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;

public class ForgetPasswordFragment extends Fragment {
    /**
     * Private "SETTINGS_PREF" store; attemptVerify writes the account name and the new password
     * here before requesting the code.
     */
    private SharedPreferences preferences;
    /**
     * Taken from the host activity once in onCreate; while it is null, attemptVerify returns
     * without feedback.
     */
    private TrackService clientService = null;
    private ConnectivityManager connectivityManager;
    private Button verifyButton;
    private AutoCompleteTextView usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private View loginProgress;
    private View loginForm;
    private ImageView passwordToggle;
    private ImageView confirmPasswordToggle;
    /**
     * True while the first password field masks its text, so the first tap on its toggle reveals
     * it; confirmPasswordHidden plays the same role for the second field.
     */
    private boolean passwordHidden = true;
    private boolean confirmPasswordHidden = true;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Lays content out behind the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
         // setStatusBarColor to take effect.
         Window window = getActivity().getWindow();
         window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(getResources().getColor(R.color.statusbar));
        preferences = getActivity().getSharedPreferences("SETTINGS_PREF", Context.MODE_PRIVATE);
        // The cast assumes the host is EntryActivity, otherwise a ClassCastException is thrown;
        // the service is read only here, so a null value stays null for this instance.
        clientService = ((EntryActivity)getActivity()).getService();

        // Kept so isNetworkAvailable can query the active network on every verify tap.
        connectivityManager = (ConnectivityManager) getActivity().getSystemService (getActivity().CONNECTIVITY_SERVICE);
    }

    /**
     * Inflates the forget-password layout and sets up the verify button and the password visibility toggles.
     * @param inflater  Use this inflater to initiate the display layout.
     * @param container The view group container.
     * @param savedInstanceState  The saved instance state Bundle.
     * @return View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_forgetpassword, container, false);
        ((EntryActivity)getActivity()).setActionBarTitle(getContext().getString(R.string.forgetpassword));
        usernameInput = (AutoCompleteTextView) view.findViewById(R.id.username);
        passwordInput = (EditText) view.findViewById(R.id.password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.password_2);
        passwordToggle = (ImageView) view.findViewById(R.id.pwd_im);
        confirmPasswordToggle = (ImageView) view.findViewById(R.id.pwd_im_again);
        verifyButton = (Button) view.findViewById(R.id.Btnverifybutton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any field validation, so an offline tap shows the
                // network dialog even when the fields are empty.
                if (isNetworkAvailable())
                    attemptVerify();
                else
                    showNetworkError();
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Swapping the transformation method shows or masks the typed text without
                // changing it; the icon is switched to match the new state.
                if(passwordHidden)
                {
                    passwordHidden = false;
                    passwordToggle.setImageResource(R.drawable.baseline_visibility_black_24);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    passwordHidden = true;
                    passwordToggle.setImageResource(R.drawable.baseline_visibility_off_black_24);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Same toggle for the confirmation field, with its own flag, so the two fields can be
        // revealed independently.
        confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(confirmPasswordHidden)
                {
                    confirmPasswordHidden = false;
                    confirmPasswordToggle.setImageResource(R.drawable.baseline_visibility_black_24);
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    confirmPasswordHidden = true;
                    confirmPasswordToggle.setImageResource(R.drawable.baseline_visibility_off_black_24);
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        loginForm = view.findViewById(R.id.login_form);
        loginProgress = view.findViewById(R.id.login_progress);

        // Returning false consumes no key, so every key event keeps its normal handling even
        // though the root view can take focus.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        view.setFocusableInTouchMode(true);

        return view;
    }

    private void attemptVerify() {

        if(FeatureFlags.mockEnabled)Log.d("ForgetPasswordFragment","attemptVerify");
        // No service means no request and no message to the user.
        if(clientService==null)
            return;
        // Errors from an earlier attempt are cleared so only the current failure is shown.
        usernameInput.setError(null);
        passwordInput.setError(null);
        confirmPasswordInput.setError(null);
        String accountName = usernameInput.getText().toString();
        String accountPwd = passwordInput.getText().toString();
        String accountPwd2 = confirmPasswordInput.getText().toString();

        // view for form error
        View focusView = null;
        boolean bError = false;

        // Checks run in order and stop at the first failure, so only one field gets an error; for
        // example, an empty name with mismatched passwords marks only the username.
        if(TextUtils.isEmpty(accountName)){
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            bError=true;
        } else if(!isValidEmail(accountName)) {
            usernameInput.setError(getString(R.string.error_invalid_email));
            focusView = usernameInput;
            bError = true;
        } else if(!passwordsMatch(accountPwd,accountPwd2)) {
            confirmPasswordInput.setError(getString(R.string.error_invalid_password));
            focusView = confirmPasswordInput;
            bError = true;
        }

        // focusView is set on every branch that sets bError, so it is non-null here.
        if(bError){
            focusView.requestFocus();
        }
        else {
            // Each value goes through its own editor; apply() writes to disk asynchronously.
            if(preferences!=null){
                preferences.edit().putString("user_account",accountName).apply();
                preferences.edit().putString("user_password_forget",accountPwd).apply();
            }
            try {
                // Progress is shown before the call so it is visible while the reply is awaited;
                // on RemoteException the form is restored and the network dialog shown.
                showProgress(true);
                clientService.sendVerifyCode(accountName, 2/*forgetpassword*/);
            }catch(RemoteException e) {
                showProgress(false);
                e.printStackTrace();
                showNetworkError();
            }
        }
    }

    /**
     * Verify the emial address text
     * @param sEmail    The email address text.
     * @return boolean
     */
    private boolean isValidEmail(String sEmail) {
        // Only an '@' is required: "a@" passes and "abc" fails.
        return sEmail.contains("@");
    }

    private boolean passwordsMatch(String pw1, String pw2) {
        // The first password needs at least 4 characters and both must be equal: "abcd"/"abcd" is
        // true, "abc"/"abc" is false at length 3, "abcd"/"abce" is false.
        return !TextUtils.isEmpty(pw1) && !TextUtils.isEmpty(pw2) && pw1.length()>=4 && pw1.equals(pw2);

    }

    /**
     * Shows the progress UI and hides the login form.
     * @param show  This value will set the visibility of the loginForm and the loginProgress
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the platform's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The target visibility is applied immediately and reapplied by each end listener once
            // its fade completes; the verify button is hidden together with the form while
            // waiting.
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            verifyButton.setVisibility(show ? View.GONE : View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            loginProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            verifyButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows an alert dialog for network error.
     */
    private void showNetworkError() {
        // Non-cancelable, so the user must press OK, which only dismisses it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.connect_internet_error_title)
                .setMessage(R.string.connect_internet_error)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
    }

    /**
     * arg1 carries the result code, obj the error text, and arg2 picks the handler: 0 goes to
     * handleLoginResult, any other value to handleRegisterResult. The no-argument Handler binds to
     * the looper of the thread that constructs the fragment.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg2 == 0){
                handleLoginResult(msg.arg1,(String)msg.obj);
            }
            else {
                handleRegisterResult(msg.arg1,(String)msg.obj);
            }
        }
    };
    /**
     * Callable from any thread; the work is queued and runs later on resultHandler's looper.
     * Example: postResult(1, null, 1) leads to handleRegisterResult(1, null) and the success
     * dialog.
     */
    public void postResult(int result, String errMsg,int operation) {
        Message msg = new Message();
        msg.arg1 = result;
        msg.arg2 = operation;
        msg.obj = errMsg;
        resultHandler.sendMessage(msg);
    }
    /**
     * After hiding progress, code 1 finishes the activity; -46, -51, -52, -56 and -57 post 41, 43,
     * 44, 45 and 46 to dialogHandler; 2, 3, 4, 5 and -3 show the network dialog; any other code is
     * only logged, and only when the mock flag is on.
     */
    private void handleLoginResult(int result, String errMsg) {
        if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","loginResult status:"+result);
        showProgress(false);
        if(result == 1){
            ((EntryActivity)getActivity()).finishOk();
        } else if(result == -46){
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","Have_exit_Email");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(41));
        }else if(result == -51){
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","send_email_fail");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(43));
        }else if(result == -52){
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","third_party_login");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(44));
        }else if(result == -56){
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","Email_verify_wrong");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(45));
        }else if(result == -57){
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","Email_verify_expired");
            dialogHandler.sendMessage(dialogHandler.obtainMessage(46));
        }  else {
            if(FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment","Login Fail, errMsg:"+errMsg);
            if(result==2||result==3||result==4||result==5||result==-3)
                showNetworkError();
        }

    }
    /**
     * Code 1 shows the success dialog, the network group 2, 3, 4, 5 and -3 shows the network
     * dialog, and every other code goes to showVerifyResult unchanged.
     */
    private void handleRegisterResult(int result, String errMsg) {
        if (FeatureFlags.mockEnabled)
            Log.d("ForgetPasswordFragment", "RegisterResult status:" + result + ", " + errMsg);
        showProgress(false);
        if (result == 1) {
            if (FeatureFlags.mockEnabled) Log.d("ForgetPasswordFragment", "verify Success");
            showVerifyResult(1);
        } else if( result==2||result==3||result==4||result==5||result==-3) {
            showNetworkError();
        }else{
            showVerifyResult(result);
        }
    }
    /**
     * Builds a non-cancelable alert for the message codes 41, 43, 44, 45 and 46 posted by
     * handleLoginResult; any other code shows nothing. Posting the code here defers the dialog to
     * a later pass of the message queue.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 41: {
                    new AlertDialog.Builder((EntryActivity)getActivity())
                            .setTitle(R.string.retrieve_password_fail)
                            .setMessage(R.string.not_exist_account)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    break;
                }
                case 43:{
                    new AlertDialog.Builder((EntryActivity)getActivity())
                            .setTitle(R.string.connect_send_fail_title)
                            .setMessage(R.string.connect_send_fail_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    break;
                }
                case 44:{
                    new AlertDialog.Builder((EntryActivity)getActivity())
                            .setTitle(R.string.third_party_login_title)
                            .setMessage(R.string.third_party_login_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    break;
                }
                case 45:{
                    new AlertDialog.Builder((EntryActivity)getActivity())
                            .setTitle(R.string.connect_verify_wrong_title)
                            .setMessage(R.string.connect_verify_wrong_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    break;
                }
                case 46:{
                    new AlertDialog.Builder((EntryActivity)getActivity())
                            .setTitle(R.string.connect_verify_expired_title)
                            .setMessage(R.string.connect_verify_expired_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };
    private void showVerifyResult(final int result){
        // Both strings start empty, so a code without a branch gives a dialog with no title or
        // message, and -53 sets only the message.
        String title="",msg="";
        if (result == 1){
            title = getResources().getString(R.string.connect_verify_success_title);
            msg = getResources().getString(R.string.connect_verify_success_msg);
        } else if (result == -46) {
            title = getResources().getString(R.string.connect_mail_not_exist_title);
            msg = getResources().getString(R.string.connect_mail_not_exist_msg);
        }else if(result == -51){
            title = getResources().getString(R.string.connect_send_fail_title);
            msg = getResources().getString(R.string.connect_send_fail_msg);
        }else if(result == -52){
            title = getResources().getString(R.string.connect_third_login_title);
            msg = getResources().getString(R.string.connect_third_login_msg);
        }else if(result == -53){
            msg = getResources().getString(R.string.connect_mail_verified_msg);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.pair_ok, new DialogInterface.OnClickListener() {
                    // Only a successful result navigates, asking the host to show page 6; every
                    // other result just closes the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (result == 1)
                            ((EntryActivity)getActivity()).showPage(6);
                    }
                }).show();
    }
    public boolean isProgressShown(){
        // isShown is true only when the progress view and all its ancestors are visible.
        return loginProgress.isShown();
    }
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network; a connection still
        // being set up counts as available.
        NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();
        return networkInfo!= null && networkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onResume() {
        ((EntryActivity)getActivity()).setCurrentPage(3);
        super.onResume();
    }
}
