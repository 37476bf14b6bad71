/*
 * Collects a full name, e-mail, password and machine serial, checks them on the device, and hands
 * a registration request to UserRegistrationService, which answers through a ResultReceiver. A
 * click on the register button clears old errors and runs all four validators; only if every one
 * passes does startRequest set the requesting flag, show the progress overlay and start the
 * service with the form packed in a Bundle. ServiceReceiver handles the reply. On failure it shows
 * the message and puts any server validation messages onto the matching fields. On success it
 * shows a confirmation and finishes the activity three seconds later. The requesting flag drives
 * both the overlay and the back button.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.server.service.UserRegistrationService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegistrationActivity extends AppCompatActivity
{
    private static final String TAG = "RegistrationActivity";

    /**
     * Anchored to the whole input, the two lookaheads require at least one digit and one letter,
     * and the character class allows only ASCII letters and digits; "abc12345" matches, while
     * "abcdefgh" and "abc-1234" do not.
     */
    public static final String PASSWORD_PATTERN = "^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]+$";
    public static final int PASSWORD_LENGTH = 8;

    /**
     * Exactly sixteen uppercase letters or digits. SERIAL_LENGTH is checked first, so shorter
     * input never reaches the pattern, while longer or lowercase input fails here.
     */
    public static final String SERIAL_PATTERN = "^([A-Z0-9]{16})$";
    public static final int SERIAL_LENGTH = 16;

    public static final String RESPONSE_DATA_TOKEN = "token";
    public static final String RESPONSE_DATA_APPLICATION_CERTIFICATE = "certificate";
    public static final String RESPONSE_DATA_USER_EMAIL = "user_email";
    public static final String RESPONSE_DATA_USER_NAME = "user_name";
    public static final String RESPONSE_DATA_UUID = "uuid";

    EditText fullName;
    EditText email;
    EditText password;
    EditText passwordVerify;
    EditText serial;
    Button loginLink;
    Button registerButton;
    /**
     * Maps field names in server validation messages to the inputs that display them; the keys are
     * the same names getData writes, so a message about a sent value lands on its own field.
     */
    Map<String, TextView> errorFields;

    ViewGroup progress;
    TextView progressMessage;
    /**
     * True from startRequest until a failure reply or stopRequest; refreshUI turns it into overlay
     * visibility.
     */
    boolean requesting = false;

    /**
     * Static, so it outlives a single activity instance; when non-null at onCreate it pre-fills
     * the serial input.
     */
    public static String presetSerial = null;

    ServiceReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_registration);

        // The no-argument Handler binds to the thread running onCreate, the UI thread, so
        // onReceiveResult runs there and may touch views directly.
        receiver = new ServiceReceiver(new Handler());

        fullName = findViewById(R.id.fullName_input);
        email = findViewById(R.id.email_input);
        password = findViewById(R.id.password_input);
        passwordVerify = findViewById(R.id.password_verify_input);
        serial = findViewById(R.id.serial_input);
        if (presetSerial!=null)
        {
            serial.setText(presetSerial);
        }

        errorFields = new HashMap<>();
        errorFields.put("email", email);
        errorFields.put("fullName", fullName);
        errorFields.put("password", password);
        errorFields.put("serial", serial);

        loginLink = findViewById(R.id.login_link_button);
        loginLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activity finishes after starting login, so back from login does not return
                // here.
                startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));
                RegistrationActivity.this.finish();
            }
        });

        registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses &= rather than && so every validator runs and each invalid field shows its
                // error at once, not only the first.
                boolean ok = true;
                clearValidationMessages();
                ok &= validateFullName();
                ok &= validateEmail();
                ok &= validatePassword();
                ok &= validateSerial();
                if (ok)
                    startRequest();
            }
        });

        progress = findViewById(R.id.progress_overlay);
        progressMessage = findViewById(R.id.progress_message);

        // requesting starts false, so on a fresh create this hides the overlay.
        refreshUI();
    }

    public void refreshUI()
    {
        showOverlay(requesting);
    }

    public void clearValidationMessages()
    {
        fullName.setError(null);
        email.setError(null);
        password.setError(null);
        passwordVerify.setError(null);
        serial.setError(null);
    }

    public boolean validateFullName()
    {
        if (fullName.getText().toString().isEmpty())
        {
            fullName.setError("You must enter your full name");
            return false;
        }
        return true;
    }

    public boolean validateEmail()
    {
        // The pattern must match the whole text, so empty input or an address with trailing spaces
        // fails.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches())
        {
            email.setError("You must provide a valid e-mail address");
            return false;
        }
        return true;
    }

    public boolean validatePassword()
    {
        // Length is checked before the pattern: "abc1234" has seven characters and fails here
        // without reaching the regex.
        if (password.getText().length() < PASSWORD_LENGTH)
        {
            password.setError(String.format("Password must be at least %s characters length", PASSWORD_LENGTH));
            return false;
        }
        Pattern p = Pattern.compile(PASSWORD_PATTERN);
        if (!p.matcher(password.getText()).matches())
        {
            password.setError("Password must contain at least a number");
            return false;
        }
        // A mismatch puts its error on the verify field, not on the password field.
        if (!password.getText().toString().equals(passwordVerify.getText().toString()))
        {
            passwordVerify.setError("Password does not match");
            return false;
        }
        return true;
    }

    public boolean validateSerial()
    {
        if (serial.getText().length() < SERIAL_LENGTH)
        {
            serial.setError(String.format("You must provide a valid machine serial", SERIAL_LENGTH));
            return false;
        }
        Pattern p = Pattern.compile(SERIAL_PATTERN);
        if (!p.matcher(serial.getText()).matches())
        {
            serial.setError("You must provide a valid machine serial");
            return false;
        }
        return true;
    }

    public void showOverlay(boolean status)
    {
        progress.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * The text changes only when showing; hiding keeps the last message in place.
     */
    public void showOverlay(boolean status, String text)
    {
        if (status)
        {
            progressMessage.setText(text);
        }
        progress.setVisibility(status ? View.VISIBLE : View.GONE);

    }

    public boolean isRequesting() { return requesting; }

    public Bundle getData()
    {
        Bundle data = new Bundle();
        data.putString("fullName", fullName.getText().toString());
        data.putString("email", email.getText().toString());
        data.putString("password", password.getText().toString());
        data.putString("serial", serial.getText().toString());
        return data;
    }

    public void startRequest()
    {
        // The flag is set before the overlay refresh, so from here the back button is intercepted
        // while the reply is pending.
        requesting = true;
        progressMessage.setText("Registering...");
        refreshUI();
        Intent service = new Intent(this, UserRegistrationService.class);
        // The receiver travels in the intent so the service can post its result back to this
        // activity's ServiceReceiver.
        service.putExtra("receiver", receiver);
        service.putExtra("request", UserRegistrationService.REQUEST_REGISTRATION);
        service.putExtra("data", getData());
        startService(service);
    }

    public void stopRequest()
    {
        // Only clears the flag and hides the overlay; nothing is sent to the service, so a later
        // reply still reaches ServiceReceiver.
        requesting = false;
        refreshUI();
    }

    /**
     * An inner, non-static class, so it reads and writes the activity's fields and views directly.
     */
    class ServiceReceiver extends ResultReceiver
    {
        public ServiceReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data)
        {
            // Any code other than RESPONSE_OK is handled as a failure. "message" falls back to "-"
            // when absent.
            if (resultCode != UserRegistrationService.RESPONSE_OK)
            {
                // Failure clears the flag so back works again; the success branch leaves it true,
                // so back during the success message calls stopRequest instead of leaving.
                requesting = false;
                Log.d(TAG, "Error: " + data.getString("message", "-"));
                showOverlay(true, "Error: " + data.getString("message", "-"));
                Bundle additional = data.getBundle("additional");
                if (additional != null)
                {
                    // Each entry maps a field name to an inner map; only the inner map's values,
                    // the messages, are used.
                    Map<String, Map<String, String>> store = (Map<String, Map<String, String>>) additional.getSerializable("validation_messages");
                    if (store != null)
                    {
                        for (String k : store.keySet())
                        {
                            // Names with no entry in errorFields are skipped, leaving their
                            // messages shown only in the log.
                            TextView view = errorFields.get(k);
                            if (view != null)
                            {
                                // Messages are joined one per line with a trailing newline: "too
                                // short" and "taken" become "too short\ntaken\n".
                                StringBuilder b = new StringBuilder();
                                for (String v : store.get(k).values())
                                {
                                    b.append(v).append("\n");
                                }
                                view.setError(b.toString());
                            }
                        }
                    }
                }
                // The error stays on screen three seconds, then the overlay hides so the user can
                // correct the form.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showOverlay(false);
                    }
                }, 3000);
            }
            else
            {
                showOverlay(true, "Registration success!\nCheck your mail for account activation.");
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showOverlay(false);
                        RegistrationActivity.this.finish();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // While a request is pending, back hides the overlay rather than leaving the screen.
        if (!requesting)
            super.onBackPressed();
        else
            stopRequest();
    }
}
