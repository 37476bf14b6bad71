/*
 * Builds the dialog and starts the server check straight away. The Retrofit callback either closes
 * the dialog and calls connect on the host activity with the ssid kept in the arguments, or
 * switches the view to the unreachable message. onCreateDialog sets the two view fields, and
 * showUnreachable uses them.
 */
package com.dalrevan.diamante.hmi.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.server.DiamanteServer;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown before an unlicensed machine is used: asks whether the Diamante server answers. On an
 * answer the dialog closes and the activity goes on with the machine (connect registers a machine
 * that has no licence); otherwise the dialog says the server cannot be reached.
 */
public class ServerCheckDialog extends DialogFragment
{
    private static final String TAG = ServerCheckDialog.class.getSimpleName();
    public static final String KEY_SSID = "ssid";

    ProgressBar progress_view;
    TextView message_view;

    /**
     * The ssid goes in the arguments rather than a field, so it is still there if the framework
     * recreates the fragment.
     */
    public static ServerCheckDialog newInstance(String ssid)
    {
        ServerCheckDialog dialog = new ServerCheckDialog();
        Bundle args = new Bundle();
        args.putString(KEY_SSID, ssid);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_server_check, null);
        progress_view = view.findViewById(R.id.server_check_progress);
        message_view = view.findViewById(R.id.server_check_message);

        builder.setTitle(R.string.server_check_title)
                .setView(view)
                .setNegativeButton(getString(R.string.button_cancel), null);

        // Called after the views are found, because when there is no server instance
        // showUnreachable runs at once and needs them.
        checkServer();

        return builder.create();
    }

    private void checkServer()
    {
        DiamanteServer server = DiamanteServer.getInstance();
        if (server == null)
        {
            showUnreachable();
            return;
        }
        server.isReachable(new Callback<Map>()
        {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response)
            {
                // The answer may come after the user closed the dialog; then nothing goes on.
                if (!isAdded())
                    return;
                // Any 2xx status counts as reachable. Other codes are logged and shown the same
                // way as no answer.
                if (response.isSuccessful())
                {
                    // The host must be a DiamanteActivity, or this cast fails. The activity and
                    // the ssid are read before dismissing, so they do not depend on the fragment
                    // still being attached.
                    DiamanteActivity activity = (DiamanteActivity) getActivity();
                    String ssid = getArguments().getString(KEY_SSID);
                    // Allows the dismissal even after the activity has saved its state, which can
                    // happen because the answer arrives at any time.
                    dismissAllowingStateLoss();
                    activity.connect(ssid);
                }
                else
                {
                    Log.d(TAG, "Server answered " + response.code());
                    showUnreachable();
                }
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t)
            {
                Log.d(TAG, "Server not reachable: " + t.getMessage());
                if (isAdded())
                    showUnreachable();
            }
        });
    }

    private void showUnreachable()
    {
        progress_view.setVisibility(View.GONE);
        message_view.setText(R.string.server_check_unreachable);
    }
}
