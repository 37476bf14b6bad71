/*
 * Handles login requests sent as intents. It reads a ResultReceiver, an integer request code and a
 * credentials bundle from the extras, asks the shared DiamanteServer to create a user session, and
 * reports the outcome back through the receiver. Success carries the user, token, uuid and
 * certificate strings; failure carries a fixed message plus the server's extra bundle under the
 * failure code.
 */
package com.dalrevan.diamante.server.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.service.listener.CreateUserSessionListener;

/**
 * Login service for DiamanteServer. Receives the user credentials from the app. Queries the DiamanteServer API for session token
 * and user information.
 */
public class LoginService extends BaseService {

    // Credential validation and session token retrieval from the server
    public static final String ACTION_LOGIN = "com.dalrevan.diamante.server.ACTION_USER_ACCESS";
    // Session refresh in the server
    public static final String ACTION_REFRESH = "com.dalrevan.diamante.server.ACTION_USER_REFRESH";

    public static final String DATA_EMAIL = "email";
    public static final String DATA_PASSWORD = "password";

    public static final String RESPONSE_DATA_USER = "user";
    public static final String RESPONSE_DATA_TOKEN = "token";
    public static final String RESPONSE_DATA_UUID = "uuid";
    public static final String RESPONSE_DATA_MESSAGE = "message";
    public static final String RESPONSE_DATA_ADDITIONAL = "additional";
    public static final String RESPONSE_DATA_APPLICATION_CERTIFICATE = "certificate";

    /**
     * Constructor.
     */
    public LoginService() {
        super("LoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set on each intent, so the inherited field holds the current singleton before it is used
        // below.
        server = DiamanteServer.getInstance();

        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // A missing request extra defaults to 0, and any code other than REQUEST_LOGIN falls
        // through the switch without ever calling the receiver.
        final int request = intent.getIntExtra("request", 0);
        Bundle data = intent.getBundleExtra("data");

        switch (request) {
            case DiamanteServer.REQUEST_LOGIN:
                // Credentials are read by literal keys equal to DATA_EMAIL and DATA_PASSWORD; the
                // data bundle must be present or this call throws.
                server.createUserSession(data.getString("email"), data.getString("password"), new CreateUserSessionListener() {
                    @Override
                    public void onSuccess(String user, String token, String uuid, String application_cert) {
                        Bundle responseData = new Bundle();
                        responseData.putString(RESPONSE_DATA_USER, user);
                        responseData.putString(RESPONSE_DATA_TOKEN, token);
                        responseData.putString(RESPONSE_DATA_UUID, uuid);
                        responseData.putString(RESPONSE_DATA_APPLICATION_CERTIFICATE, application_cert);
                        receiver.send(DiamanteServer.RESPONSE_OK, responseData);
                    }

                    @Override
                    public void onFailure(int code, String message, Bundle additional) {
                        Bundle responseData = new Bundle();
                        // The listener's message argument is not forwarded, so callers always see
                        // this fixed text, with any details only in the additional bundle.
                        responseData.putString(RESPONSE_DATA_MESSAGE, "Unable to sign in. Check the data and retry.");
                        responseData.putBundle(RESPONSE_DATA_ADDITIONAL, additional);
                        // The failure code itself becomes the result code, so callers tell failure
                        // from success by comparing it with DiamanteServer.RESPONSE_OK.
                        receiver.send(code, responseData);
                    }
                });
                break;
        }
    }
}
