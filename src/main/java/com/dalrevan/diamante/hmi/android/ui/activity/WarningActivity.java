/*
 * Shows a full-screen warning and, once runtime permissions are settled, moves on to
 * DiamanteActivity when the user taps it or after ten seconds. On Android M and later, onCreate
 * asks for coarse location and external storage writing if either is missing and holds back the
 * unlock; onRequestPermissionsResult then unlocks whatever the user chose. Below M, or when both
 * are already granted, the unlock happens right away in onCreate. mHideHandler and mHideRunnable
 * are shared by unlock, the tap listener and onDestroy, so the timed jump is cancelled when the
 * user taps or the activity is torn down.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrevan.diamante.R;

import java.util.ArrayList;

public class WarningActivity extends AppCompatActivity
{

    private static final String TAG = "WarningActivity";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the reply.
     */
    private static final int PERMISSIONS_REQUEST_ALL = 4;

    private static final int AUTO_HIDE_DELAY_MILLIS = 10000;

    private View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stays true only when no permission needs asking; any missing one defers the unlock to
        // the permission callback.
        boolean autoUnlock = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            autoUnlock = true;
            ArrayList<String> request_permissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                request_permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                autoUnlock = false;
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                request_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                autoUnlock = false;
            }

            if (request_permissions.size() > 0)
            {
                String[] request_array = new String[request_permissions.size()];
                requestPermissions(request_permissions.toArray(request_array), PERMISSIONS_REQUEST_ALL);
            }
        }
        else
        {
            autoUnlock = true;
        }

        // unlock needs mContentView, so it must come after setContentView and findViewById.
        setContentView(R.layout.activity_warning);

        mContentView = findViewById(R.id.fullscreen_content);

        if (autoUnlock)
        {
            unlock();
        }

    }

    private void unlock()
    {
        mContentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removing the pending timed run first keeps done from running a second time after
                // the tap.
                mHideHandler.removeCallbacks(mHideRunnable);
                done();
            }

        });

        // Move on to the main activity automatically after a delay
        mHideHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Field initialisers run before onCreate, so this handler and mHideRunnable exist before
     * unlock uses them; the handler binds to the thread creating the activity.
     */
    private final Handler mHideHandler = new Handler();


    private final Runnable mHideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            done();
        }
    };

    private void done()
    {
        Intent main_activity = new Intent(this, DiamanteActivity.class);
        startActivity(main_activity);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Removing the pending run stops a destroyed activity from starting the main screen later.
        mHideHandler.removeCallbacks(mHideRunnable);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_ALL)
        {
            // permissions and grantResults are parallel arrays. The screen unlocks once, whatever
            // was granted; an empty result, as on a cancelled request, skips the loop.
            for (int i = 0; i < permissions.length; i++)
            {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.i(TAG, "Permesso ACCESS_COARSE_LOCATION accordato");
                }

                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.i(TAG, "Permesso WRITE_EXTERNAL_STORAGE accordato");
                }
            }
            unlock();
        }
    }
}
