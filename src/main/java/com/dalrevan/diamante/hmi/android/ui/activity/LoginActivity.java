/*
 * Collects an e-mail and password, validates them locally and hands them to LoginService, showing
 * a progress overlay while waiting. The requesting flag ties the pieces together: startRequest
 * sets it, Back or an error response clears it, and ServiceReceiver drops any result that arrives
 * while it is false. On success the values returned by the service are rebroadcast locally as a
 * user.logged intent after a short pause, and the screen closes.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.service.LoginService;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    public static final String RESPONSE_DATA_USER_EMAIL = "user_email";
    public static final String RESPONSE_DATA_USER_NAME = "user_name";
    public static final String RESPONSE_DATA_TOKEN = "token";
    public static final String RESPONSE_DATA_UUID = "uuid";
    public static final String RESPONSE_DATA_APPLICATION_CERTIFICATE = "certificate";
    /**
     * Minimum password length; validatePassword rejects anything shorter.
     */
    public static final int PASSWORD_LENGTH = 8;

    /**
     * True from startRequest until Back or an error response; refreshUI derives overlay visibility
     * from it.
     */
    boolean requesting = false;
    ServiceReceiver receiver;

    EditText email;
    EditText password;
    Button loginButton;
    Button registrationLink;
    Button recoverPasswordLink;

    ViewGroup progress;
    TextView progressMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        // The Handler is created on the main thread here, so results are delivered on that thread
        // and can update views.
        receiver = new ServiceReceiver(new Handler());
        email = findViewById(R.id.email_input);
        password = findViewById(R.id.password_input);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;
                valid &= validateEmail();
                // The single & still evaluates validatePassword when the e-mail failed, so both
                // fields show their errors at once.
                if (valid & validatePassword()) {
                    //Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    //Do request
                    startRequest();
                }
            }
        });
        registrationLink = findViewById(R.id.register_link_button);
        registrationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so leaving registration does not come back to it.
                finish();
            }
        });
        recoverPasswordLink = findViewById(R.id.password_recover_link_button);
        recoverPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Built by appending a string resource to the server base URL, so the resource
                // must be a path that fits after it.
                Uri uri = Uri.parse(DiamanteServer.getInstance().getUrl() + getString(R.string.password_recover_link));
                browserIntent.setData(uri);
                startActivity(browserIntent);
            }
        });
        progress = findViewById(R.id.progress_overlay);
        progressMessage = findViewById(R.id.progress_message);
        refreshUI();
    }

    /**
     * Only visibility changes here; whatever message is already set stays.
     */
    public void refreshUI(){
        showOverlay(requesting);
    }

    public void showOverlay(boolean status){
        progress.setVisibility((status)?View.VISIBLE:View.GONE);
    }

    /**
     * The message changes only when showing; hiding leaves the old text in place.
     */
    public void showOverlay(boolean status, String text){
        if(status){
            progressMessage.setText(text);
        }
        progress.setVisibility((status)?View.VISIBLE:View.GONE);
    }

    /**
     * Sent as the data extra of the login request under the keys email and password.
     */
    public Bundle getData(){
        Bundle data = new Bundle();
        data.putString("email",email.getText().toString());
        data.putString("password",password.getText().toString());
        return data;
    }

    public boolean validateEmail() {
        boolean valid = true;
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            valid = false;
            email.setError("You must provide a valid e-mail address");
        }
        return valid;
    }

    public boolean validatePassword() {
        boolean valid = true;
        // Only the length is checked, so any eight characters pass.
        if (password.getText().length() < PASSWORD_LENGTH) {
            valid = false;
            password.setError(String.format("Password must be at least %s characters length", PASSWORD_LENGTH));
        }
        return valid;
    }

    /**
     * The overlay is shown before the service starts; the service gets the receiver, the
     * REQUEST_LOGIN code and the form data as extras.
     */
    public void startRequest(){
        requesting = true;
        progressMessage.setText("Verifying access...");
        refreshUI();
        Intent intent = new Intent(this, LoginService.class);
        intent.putExtra("receiver", receiver);
        intent.putExtra("request", DiamanteServer.REQUEST_LOGIN);
        intent.putExtra("data", getData());
        startService(intent);
    }

    /**
     * Only clears the flag and hides the overlay; the started service is not stopped, and its late
     * answer is dropped by ServiceReceiver.
     */
    public void stopRequest(){
        requesting = false;
        refreshUI();
    }

    @Override
    public void onBackPressed() {
        // While a request is pending, Back cancels it instead of leaving the screen.
        if(!requesting){
            super.onBackPressed();
        }else{
            stopRequest();
        }
    }

    class ServiceReceiver extends ResultReceiver {
        public ServiceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d(TAG, "onReceiveResult: " + resultCode);
            // A request cancelled with Back is not answered.
            if (!requesting) return;
            // An error clears requesting at once so the user can retry, then shows the message, or
            // "-" when none is given, for 5 seconds before hiding it.
            if (resultCode != DiamanteServer.RESPONSE_OK) {
                requesting = false;
                Log.d(TAG, "Error: " + resultData.getString("message", "-"));
                showOverlay(true,"Error: " + resultData.getString("message", "-"));
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        showOverlay(false);
                    }
                }, 5000);
            }else{
                // requesting stays true on success, so Back during the 3-second pause hides the
                // overlay but does not stop the posted broadcast and finish.
                final String user = resultData.getString("user");
                final String token = resultData.getString("token");
                final String uuid = resultData.getString("uuid");
                final String application_certificate = resultData.getString("certificate");
                showOverlay(true, "Accessing...");
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        showOverlay(false);
                        // The e-mail is read from the field when the delayed task runs, while the
                        // user name comes from the service's user value.
                        Intent data = new Intent("user.logged");
                        data.putExtra(RESPONSE_DATA_USER_NAME, user);
                        data.putExtra(RESPONSE_DATA_USER_EMAIL, String.valueOf(email.getText()));
                        data.putExtra(RESPONSE_DATA_TOKEN, token);
                        data.putExtra(RESPONSE_DATA_UUID, uuid);
                        data.putExtra(RESPONSE_DATA_APPLICATION_CERTIFICATE, application_certificate);
                        // A local broadcast only reaches receivers registered for user.logged
                        // inside this app process.
                        LocalBroadcastManager.getInstance(LoginActivity.this.getApplicationContext()).sendBroadcast(data);
                        finish();
                    }
                }, 3000);
            }
        }
    }
}
