/*
 * Fetches a license bundle through the shared DiamanteServer instance when the service is started.
 * On success it decodes the Base64 license and signature fields to raw bytes and announces them
 * in-process with a local broadcast. A failed request instead shows a toast, posted to the thread
 * that constructed the service.
 */
package com.dalrevan.diamante.server.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevan.diamante.server.DiamanteServer;

import java.nio.charset.Charset;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// TODO refactoring: Maybe LicenseUseCase?

/**
 * License service. Requests a license bundle from the server and broadcasts the decoded
 * license and signature.
 */
public class LicenseService extends BaseService {

    public LicenseService() {
        super("LicenseService");
        // The handler binds to the looper of the constructing thread, so failure toasts posted
        // through it run there, whatever thread delivers the callback.
        mMainThreadHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Generating license...");

        DiamanteServer.getInstance().generateLicenseBundle(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
                // Retrofit sends non-2xx replies here, not to onFailure, so an unsuccessful
                // response ends silently, with no broadcast and no toast.
                if (response.isSuccessful()) {
                    Log.d(TAG, "License request OK");

                    Map data = response.body();

                    // Both keys must be present as strings in a non-null body; a missing key
                    // leaves null and the decode below throws.
                    String lic64 = (String) data.get("license");
                    String signature64 = (String) data.get("signature");

                    // The ASCII bytes of each Base64 string are decoded, so receivers get raw
                    // license and signature bytes under the same key names the response used.
                    byte[] lic = Base64.decode(lic64.getBytes(Charset.forName("ASCII")), Base64.NO_WRAP);
                    byte[] sign = Base64.decode(signature64.getBytes(Charset.forName("ASCII")), Base64.NO_WRAP);

                    Intent intent = new Intent(BROADCAST_LICENSE_CHANGED);
                    intent.putExtra("license", lic);
                    intent.putExtra("signature", sign);
                    // LocalBroadcastManager delivers only to receivers registered in this process
                    // for BROADCAST_LICENSE_CHANGED.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "License update error!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                t.printStackTrace();
            }
        });
    }

    public static final String RESPONSE_DATA_LICENSE = "license";
    public static final String RESPONSE_DATA_SIGNATURE = "signature";
    public static final String BROADCAST_LICENSE_CHANGED = LicenseService.class.getName() + ":CHANGED";
    public static final String BROADCAST_LICENSE_UPDATED = LicenseService.class.getName() + ":UPDATED";

    private static final String TAG = "LicenseService";

    Handler mMainThreadHandler = null;

}
