package com.dalrevan.diamante.server.service.listener;

import android.os.Bundle;

/**
 * Base interface for listeners passed to services which manipulate user session data.
 */
public interface CreateUserSessionListener {
    void onSuccess(String user, String token, String uuid, String applicationCertificate);

    /**
     * Both services send code as the ResultReceiver result code and forward additional as is,
     * possibly null.
     */
    void onFailure(int code, String message, Bundle additional);
}
