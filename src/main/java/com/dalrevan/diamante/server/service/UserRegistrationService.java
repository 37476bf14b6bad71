/*
 * Handles registration requests sent as intents. It reads a ResultReceiver, a request code and a
 * bundle with full name, email, password and serial, asks the shared DiamanteServer to register
 * the user, and relays the session result back through the receiver. Unlike the login flow, it
 * defines its own request and result codes and forwards the listener's failure message unchanged.
 */
package com.dalrevan.diamante.server.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.service.listener.CreateUserSessionListener;

/**
 * User registration service.
 */
public class UserRegistrationService extends BaseService {

    /**
     * Only this code is handled; the intent's request extra defaults to 0, which matches nothing,
     * so such intents send no result.
     */
    public static final int REQUEST_REGISTRATION = 1;

    /**
     * Result codes local to this service. Success sends RESPONSE_OK, while failures send whatever
     * code the listener passes, which need not be RESPONSE_ERROR or RESPONSE_DATA_ERROR.
     */
    public static final int RESPONSE_OK = 1;
    public static final int RESPONSE_ERROR = 2;
    public static final int RESPONSE_DATA_ERROR = 3;

    /**
     * Keys inside the data bundle. Each value is read with getString, so a missing key passes null
     * to registerUser.
     */
    public static final String DATA_FULL_NAME = "fullName";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_PASSWORD = "password";
    public static final String DATA_SERIAL = "serial";

    public static final String RESPONSE_DATA_USER = "user";
    public static final String RESPONSE_DATA_TOKEN = "token";
    public static final String RESPONSE_DATA_UUID = "uuid";
    public static final String RESPONSE_DATA_MESSAGE = "message";
    public static final String RESPONSE_DATA_ADDITIONAL = "additional";
    public static final String RESPONSE_DATA_APPLICATION_CERTIFICATE = "certificate";

    /**
     * Constructor.
     */
    public UserRegistrationService() {
        super("UserRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        server = DiamanteServer.getInstance();

        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        final int request = intent.getIntExtra("request", 0);
        Bundle data = intent.getBundleExtra("data");

        switch (request) {
            case REQUEST_REGISTRATION:
                // The four values are passed in the order full name, email, password, serial, and
                // the data bundle itself must be present.
                server.registerUser(data.getString(UserRegistrationService.DATA_FULL_NAME),
                        data.getString(UserRegistrationService.DATA_EMAIL),
                        data.getString(UserRegistrationService.DATA_PASSWORD),
                        data.getString(UserRegistrationService.DATA_SERIAL),
                        new CreateUserSessionListener() {
                            @Override
                            public void onSuccess(String user, String token, String uuid, String application_certificate) {
                                Bundle responseData = new Bundle();
                                responseData.putString(RESPONSE_DATA_USER, user);
                                responseData.putString(RESPONSE_DATA_TOKEN, token);
                                responseData.putString(RESPONSE_DATA_UUID, uuid);
                                responseData.putString(RESPONSE_DATA_APPLICATION_CERTIFICATE, application_certificate);
                                receiver.send(RESPONSE_OK, responseData);
                            }

                            @Override
                            public void onFailure(int code, String message, Bundle additional) {
                                Bundle responseData = new Bundle();
                                // The listener's message is relayed unchanged, together with its
                                // additional bundle, under the failure code.
                                responseData.putString(RESPONSE_DATA_MESSAGE, message);
                                responseData.putBundle(RESPONSE_DATA_ADDITIONAL, additional);
                                receiver.send(code, responseData);
                            }
                        }
                );
                break;
        }
    }
}
