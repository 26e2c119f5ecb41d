/*
 * Drives the sign-in and registration entry screen: it starts Facebook or Google sign-in, copies
 * the returned user id, token, email and name into shared fields, then sends them, with the id and
 * token AES-encrypted, to the service the host activity supplies. Every step after a sign-in goes
 * through one Handler, so work queued by SDK callbacks runs on the thread that built the fragment.
 * Outcomes come back through sendCallbackMessage as numeric statuses, which handleRegisterResult
 * turns into a single retry, a finished activity or a Snackbar. loginSource must be set by a
 * button click before the sign-in result arrives, because onActivityResult uses it to route that
 * result.
 */
package com.taltario.apteam.smarthome.entry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.model.RegisterRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EntryFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{

    Button signInButton, registerButton;

    /**
     * Keeps the already encrypted arguments of the last request, so a retry in
     * handleRegisterResult resends exactly what was sent, even if the plain fields change in
     * between.
     */
    private RegisterRequest registerRequest;
    private RelativeLayout splashLayout;
    private ImageView backImage;
    private TextView titleText, subtitleText;

    private CallbackManager callbackManager;

    private AccessToken accessToken;

    /**
     * Filled by handleSignInResult or the Graph callback in handleLoginResult, and read by
     * sendRegisterRequest and the result logs.
     */
    private String userId;
    private String token;
    private String email;
    private String nickname;

    /**
     * Shown when a request is sent and dismissed in handleRegisterResult; it cannot be cancelled,
     * so the user waits for a result or an error.
     */
    private ProgressDialog progressDialog;

    private GoogleApiClient googleApiClient;
    private GoogleSignInOptions signInOptions;

    private TrackService clientService = null;

    /**
     * Values used as Message.what for the handler: modeLogin sends the request, modeRegister
     * carries a result, and modeThirdParty runs RelocateUrlTask.
     */
    private final int modeLogin = 1;
    private final int modeRegister = 2;
    private final int modeThirdParty = 3;
    private final int modeExtra = 4;

    // for third party
    private final int sourceFacebook = 1;
    /**
     * Set in clickListener; 0 means no third-party button has been pressed, so onActivityResult
     * ignores results. The value is also sent to the service as the login source.
     */
    private final int sourceGoogle = 2;
    private int loginSource = 0;

    /**
     * Reset to 0 for each new request; handleRegisterResult allows one resend while it is below 1.
     */
    private int retryCount = 0;

    /**
     * Passed to requestIdToken, so a successful Google sign-in also returns an ID token, which
     * becomes token.
     */
    private final String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK and CallbackManager are set up here because onCreate runs before onCreateView,
        // which registers the LoginButton callback with this manager.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

        // Google sign in
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(webClientId)
                .build();
        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        progressDialog = new ProgressDialog(getActivity());
        // Not cancellable, so the user cannot dismiss it while a request is still running.
        progressDialog.setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The launching intent's "isLogin" extra chooses login mode (register button and titles
        // hidden, back arrow shown) or register mode (register button and titles shown, back arrow
        // hidden).
        Boolean isLogin = getActivity().getIntent().getExtras().getBoolean("isLogin");

        ((EntryActivity)getActivity()).setSkipCheck(isLogin.booleanValue());

        View rootView = inflater.inflate(R.layout.fragment_entry, container, false);

        splashLayout = (RelativeLayout)rootView.findViewById(R.id.splash_view_layout);

        signInButton = (Button)rootView.findViewById(R.id.BtnSignIn);
        registerButton = (Button)rootView.findViewById(R.id.BtnRegister);
        backImage = (ImageView)rootView.findViewById(R.id.back);

        // The back arrow hands off to the activity's own back handling.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EntryActivity) getActivity()).onBackPressed();
            }
        });

        LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.fb_login_button);
        SignInButton googleButton = (SignInButton)rootView.findViewById(R.id.g_login_button);
        googleButton.setSize(SignInButton.SIZE_STANDARD);
        // Takes the scopes from the same options the client was built with, so the button matches
        // what is requested.
        googleButton.setScopes(signInOptions.getScopeArray());
        setButtonText(googleButton, "Google");
        // Google sign-in starts from clickListener, which sets loginSource first so the result is
        // routed correctly.
        googleButton.setOnClickListener(clickListener);

        titleText = (TextView)rootView.findViewById(R.id.msgtitle);
        subtitleText = (TextView)rootView.findViewById(R.id.msgtitle2);

        if (isLogin) {
            registerButton.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
        }

        signInButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        // The listener only records loginSource as Facebook, so the login activity's result is
        // later forwarded to callbackManager.
        loginButton.setOnClickListener(clickListener);


        // If using in a fragment
        loginButton.setReadPermissions("email,");
        // Makes the Facebook login result come back to this fragment's onActivityResult rather
        // than the activity's.
        loginButton.setFragment(this);

        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (FeatureFlags.mockEnabled) Log.d("FB", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("FB", exception.toString());

                        // Errors are told apart by their text: a connection failure becomes status
                        // 2, the no-connection Snackbar; anything else becomes status 6, the
                        // third-party sign-in failure Snackbar.
                        if (exception.toString().contains("CONNECTION_FAILURE")) {
                            sendCallbackMessage(2, "", false);
                        } else {
                            sendCallbackMessage(6, "", false);
                        }
                    }
                });

        return rootView;
    }

    /**
     * Walks only the direct children of the button and relabels the first TextView it finds, then
     * stops; if there is none, the button keeps its default label.
     */
    protected void setButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    @Override
    public void onResume() {
        ((EntryActivity) getActivity()).setCurrentPage(0);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (loginSource) {
            case sourceFacebook:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case  sourceGoogle:
                // 9001 is the request code used in startGoogleSignIn; other request codes are
                // ignored while the source is Google.
                if (requestCode == 9001) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (FeatureFlags.mockEnabled) {
                        Log.d("Google", "GoogleSignInResult : " + result.toString());
                        Log.d("Google", "GoogleSignInResult : " + result.getStatus());
                        Log.d("Google", "GoogleSignInResult : " + result.getSignInAccount());
                    }
                    handleSignInResult(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String getAndroidId() {
        // ANDROID_ID is sent as the device identifier in each request.
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * One listener serves all four buttons and picks its branch by view id. Sign-in opens page 2
     * and register opens page 1; both first clear the splash background.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            switch (view.getId()) {
                case R.id.BtnSignIn:

                    if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "BTN Login");
                    splashLayout.setBackgroundResource(0);
                    ((EntryActivity) getActivity()).showPage(2);
                    break;

                case R.id.BtnRegister:
                    if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "BTN Register");
                    splashLayout.setBackgroundResource(0);
                    ((EntryActivity) getActivity()).showPage(1);
                    break;

                case R.id.fb_login_button:
                    if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "FB login");
                    // Facebook login itself is run by the LoginButton, so only the source is
                    // recorded here.
                    loginSource = sourceFacebook;
                    break;

                case R.id.g_login_button:
                    if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "Google login");
                    loginSource = sourceGoogle;
                    startGoogleSignIn();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the current user fields. It fetches the service from the activity each time, resets
     * the retry count and shows the dialog. The encrypted values are saved in registerRequest
     * before the same values go to setRouteArgs, so a retry reuses them. The answer arrives later
     * through sendCallbackMessage. A RemoteException becomes status 5, the internal-error
     * Snackbar.
     */
    private void sendRegisterRequest() {
        clientService = ((EntryActivity) getActivity()).getService();
        try {
            retryCount = 0;
            progressDialog.show();
            registerRequest = new RegisterRequest(encryptAes(userId), nickname, encryptAes(token), email, getAndroidId(), "D", loginSource, "NA");
            clientService.setRouteArgs(encryptAes(userId), nickname, encryptAes(token), email, getAndroidId(), "D", loginSource, "NA");
        } catch (RemoteException e) {
            e.printStackTrace();
            sendCallbackMessage(5, "", false);
        }
    }

    /**
     * Turns the text into UTF-8 bytes, encrypts them with AES in CBC mode with PKCS5 padding using
     * the fixed IV and key below, and returns Base64 without line breaks. Example: a 5-byte input
     * pads to one 16-byte block and encodes to 24 characters; a 16-byte input gains a full padding
     * block, 32 bytes, and encodes to 44 characters. Any exception, including a null input failing
     * at getBytes, is logged and gives null.
     */
    private static String encryptAes(String txt) {

        try {
            byte[] ivBytes = "1234567890123456".getBytes("UTF-8");
            byte[] certBytes = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes("UTF-8");

            byte[] plainBytes = txt.getBytes("UTF-8");

            IvParameterSpec IvSpec = new IvParameterSpec(ivBytes);
            // AES accepts keys of 16, 24 or 32 bytes; any other length makes init throw, which
            // lands in the catch and gives null.
            SecretKeySpec keySpec = new SecretKeySpec(certBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvSpec);

            byte[] encrypted = cipher.doFinal(plainBytes);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d("crypto", "EncryptAES Exception==>" + e);
            return null;
        }
    }

    /**
     * Started by a modeThirdParty message. On a background thread it opens the connection, reads
     * the status and the final URL, and for a 301, 302 or 303 takes the Location header instead.
     * onPostExecute then runs on the main thread and queues modeLogin, which sends the request.
     */
    private class RelocateUrlTask extends AsyncTask<Void, Void, String> {

        public RelocateUrlTask() {
        }

        @Override
        protected String doInBackground(Void... params) {

            String Url = "";
            int statusCode = 0;
            try {
                if (FeatureFlags.mockEnabled)
                    Log.d("EntryFragment", "RelocateURLTask" + " doInBackground" + " Url" + Url);
                URL url = new URL(Url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                statusCode = connection.getResponseCode();
                if (FeatureFlags.mockEnabled) {
                    Log.d("EntryFragment", "URL statusCode : " + statusCode);
                    Log.d("EntryFragment", "URL ContentType : " + connection.getContentType());
                    Log.d("EntryFragment", "URL URL : " + connection.getURL());
                    Log.d("EntryFragment", "URL ResponseMessage : " + connection.getResponseMessage());
                    Log.d("EntryFragment", "URL ContentEncoding : " + connection.getContentEncoding());
                }

                // Once getResponseCode returns, getURL reflects any redirect HttpURLConnection
                // followed by itself; the 3xx branch below is reached only for redirects it did
                // not follow, such as a switch between http and https.
                Url = connection.getURL().toString();

                if(statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "has redirection");
                    String newUrl = connection.getHeaderField("Location");
                    Url = newUrl;
                }
            } catch (MalformedURLException ex) {
                Log.d("EntryFragment", "MalformedURLException==>" + ex.toString());
            } catch (IOException ex) {
                Log.d("EntryFragment", "IOException==>" + ex.toString());
            }

            // The Location header can be missing, which leaves Url null, so the log is skipped in
            // that case.
            if (Url != null) {
                Log.d("EntryFragment", Url);
            }

            return Url;
        }

        @Override
        protected void onPostExecute(String result) {
            handleRedirectUrl(result);
        }

        /**
         * The URL is not used here; a completed lookup only queues modeLogin.
         */
        protected void handleRedirectUrl(String Url) {
            if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "onPostExecute");
            handler.sendEmptyMessage(modeLogin);
        }
    }

    /**
     * Packs a result for the handler: the status goes in arg1, isLogin in arg2 as 1 or 0, and the
     * message in obj, all under modeRegister. Routing through the handler means the dialog and
     * Snackbar are changed on the handler's thread, even when the caller is an SDK callback.
     */
    public void sendCallbackMessage(int status, String errmsg, boolean isLogin) {
        if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "sendCallbackHandler :" + status + ", " + errmsg + ", isLogin==>" + isLogin);
        Message msg = new Message();
        msg.what = modeRegister;
        msg.arg1 = status;
        msg.arg2 = isLogin ? 1 : 0;
        msg.obj = errmsg;
        handler.sendMessage(msg);
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that constructs the fragment,
     * so every queued step runs there one after another.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case modeLogin:
                    sendRegisterRequest();
                    break;
                case modeThirdParty:
                    new RelocateUrlTask().execute();
                    break;
                case modeRegister:
                    handleRegisterResult(msg.arg1, (String) msg.obj, msg.arg2 == 1);
                    break;
            }
        }
    };

    /**
     * Status 4 with a saved request is resent once. Trace: the first 4 resends and sets retryCount
     * to 1 while the dialog stays up; a second 4 fails the retry test, dismisses the dialog and
     * shows the timeout Snackbar. Every other status dismisses the dialog. Status 1 finishes the
     * activity, and each status in the chain below shows its own message. Status -5 logs nothing,
     * and other unlisted codes only dismiss the dialog.
     */
    private void handleRegisterResult(int status, String errmsg, boolean isLogin) {
        String TAG = "EntryFragment";

        if (FeatureFlags.mockEnabled) Log.d(TAG, "RegisterResult status:" + status);

        // a server timeout is retried once with the saved request
        if(status == 4 &&
                (retryCount < 1) &&
                (registerRequest != null)) {
            try {
                // Resends the saved encrypted values rather than rebuilding them from the current
                // fields.
                clientService.setRouteArgs(registerRequest.getUserId(), registerRequest.getNickname(), registerRequest.getToken(), registerRequest.getEmail(), registerRequest.getAndroidId(), registerRequest.getDeviceType(), registerRequest.getLoginSource(), "NA");
            } catch (RemoteException e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
            // Counted even if the resend throws, so a further timeout is not retried again.
            retryCount++;
        } else {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String action = isLogin ? "Login" : "Register";
            if (FeatureFlags.mockEnabled) Log.d(TAG, "id : " + userId);
            if (FeatureFlags.mockEnabled) Log.d(TAG, "nickname : " + nickname);
            if (FeatureFlags.mockEnabled) Log.d(TAG, "pw : ***");
            if (FeatureFlags.mockEnabled) Log.d(TAG, "mail : " + email);

            // For a login, success only finishes the activity; for a registration, the nickname is
            // passed back as the result.
            if (status == 1) {
                if (FeatureFlags.mockEnabled) Log.d(TAG, action + " Success");
                if (isLogin) {
                    ((EntryActivity)getActivity()).finishOk();
                } else {
                    ((EntryActivity)getActivity()).finishWithResult("", nickname);
                }

            } else if (status != -5) {
                if (FeatureFlags.mockEnabled) Log.d(TAG, "Register, errMsg:" + errmsg);
            }

            // Snackbar needs the fragment's view, so these branches rely on the view still being
            // attached when the result arrives.
            if (status == 2) {
                Snackbar.make(getView(), R.string.no_connection, Snackbar.LENGTH_LONG).show();
            } else if (status == 3) {
                Snackbar.make(getView(), R.string.fresh_error_msg, Snackbar.LENGTH_LONG).show();
            } else if (status == 4) {
                Snackbar.make(getView(), R.string.connect_server_timeout_error, Snackbar.LENGTH_LONG).show();
            } else if (status == 5) {
                Snackbar.make(getView(), R.string.internal_error, Snackbar.LENGTH_LONG).show();
            } else if (status == 6) {
                Snackbar.make(getView(), R.string.third_party_signin_fail, Snackbar.LENGTH_LONG).show();
            } else if (status == -3) {
                Snackbar.make(getView(), R.string.insert_db_fail, Snackbar.LENGTH_LONG).show();
            } else if (status == -32) {
                Snackbar.make(getView(), R.string.insert_db_fail, Snackbar.LENGTH_LONG).show();
            } else if (status == -33) {
                Snackbar.make(getView(), R.string.third_party_verify_fail, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (FeatureFlags.mockEnabled) Log.d("EntryFragment", "onConnectionFailed:" + connectionResult);
        // A Google API connection failure is reported as status 2, the same no-connection message
        // as a Facebook connection error.
        sendCallbackMessage(2, "", false);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back to onActivityResult, which matches this same request code.
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * On success it copies the account id, ID token, email and display name into the fields, then
     * queues modeLogin so the request is sent from the handler. On failure, status code 7 maps to
     * status 2 and any other code to 6, and a connected client is disconnected.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (FeatureFlags.mockEnabled) Log.d("Google", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (FeatureFlags.mockEnabled) {
                Log.d("Google", "Google Name: " + account.getDisplayName());
                Log.d("Google", "Google mail: " + account.getEmail());
                Log.d("Google", "Google ID : " + account.getId());
                Log.d("Google", "Google ID Token : ***");
            }
            userId = account.getId();
            token = account.getIdToken();
            email = account.getEmail();
            nickname = account.getDisplayName();

            handler.sendEmptyMessage(modeLogin);

        } else {

            int errorCode = result.getStatus().getStatusCode();
            if (errorCode == 7) {
                sendCallbackMessage(2, "", false);
            } else {
                sendCallbackMessage(6, "", false);
            }

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

        }
    }


    /**
     * Keeps the access token and asks the Graph API's "me" endpoint for the user's details. The
     * callback runs later, so the request goes out only after the response arrives. optString
     * gives an empty string for a missing key, so a missing email is sent as "". The token sent is
     * the access-token string, not a Graph value. A null object becomes status 6.
     */
    private void handleLoginResult(LoginResult loginResult) {
        accessToken = loginResult.getAccessToken();
        if (FeatureFlags.mockEnabled) Log.d("FB", "access token got.");
        // Facebook Email address
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        if (FeatureFlags.mockEnabled) Log.d("FB", "complete");
                        if (FeatureFlags.mockEnabled) Log.d("FB", "JSONObject : " + object);
                        if (object != null) {
                            if (FeatureFlags.mockEnabled) Log.d("FB", object.optString("name"));
                            if (FeatureFlags.mockEnabled) Log.d("FB", object.optString("id"));
                            if (FeatureFlags.mockEnabled) Log.d("FB", object.optString("email"));

                            userId = object.optString("id");
                            token = accessToken.getToken();
                            email = object.optString("email");
                            nickname = object.optString("name");

                            handler.sendEmptyMessage(modeLogin);

                            // Logs out of the Facebook SDK session right after queuing the
                            // request; the needed values are already copied into the fields.
                            LoginManager.getInstance().logOut();
                        } else {
                            sendCallbackMessage(6, "", false);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the response to the three keys the callback reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
