/*
 * Shows the device status strip: battery and connection level, the current program name, shot
 * counters, an embedded monitor child and a play/stop button. Setters write straight to views
 * bound in onCreateView, so they only work after the view exists. Button taps become play or stop
 * requests to a listener set from outside, chosen by the button's current state; the button's own
 * state changes only through setPlayerStatus.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.view.queue.PlayStopButton;

public class StatusBarFragment extends Fragment {
	
	private static String TAG = StatusBarFragment.class.getSimpleName();

    /**
     * Values accepted by setPlayerStatus; any other value leaves the button as it is.
     */
    public static final int PLAYER_STATUS_STOPPED = 0;
	public static final int PLAYER_STATUS_PLAYING = 1;

	DiamanteActivity activity;
	
	TextView battery_text;
	ImageView battery_level;

	TextView connection_text;
	ImageView connection_level;

	PlayStopButton play_stop_button;

	MonitorFragment monitor;

	TextView program_text;
	TextView shots_current_text;
	TextView shots_total_text;
	TextView shots_global_text;

	ViewGroup shots_total_container;
	ViewGroup shots_global_container;

	StatusBarListener listener;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_status_bar, container, false);

		activity = (DiamanteActivity)getActivity();
		// The monitor is a child fragment found by id in the inflated layout; setMonitorVisible
		// works on its view.
		monitor = (MonitorFragment) getChildFragmentManager().findFragmentById(R.id.monitor_fragment);

		battery_text = (TextView)view.findViewById(R.id.battery_level_current_text);
		battery_level = (ImageView)view.findViewById(R.id.battery_level_current);
		connection_text = (TextView)view.findViewById(R.id.connection_level_current_text);
		connection_level = (ImageView)view.findViewById(R.id.connection_level_current);
	
		program_text = (TextView) view.findViewById(R.id.program_current);
		shots_current_text = (TextView) view.findViewById(R.id.spot_current);
		shots_total_text = (TextView) view.findViewById(R.id.spot_total);
		shots_global_text = (TextView) view.findViewById(R.id.spot_global);

		shots_total_container = (ViewGroup) view.findViewById(R.id.spot_total_container);
		shots_global_container = (ViewGroup) view.findViewById(R.id.spot_global_container);

		play_stop_button = (PlayStopButton) view.findViewById(R.id.button_play_pause);
		play_stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stopped button asks to play and any other state asks to stop; the click itself
				// does not flip the button.
				if ( play_stop_button.isStopped() ) {
					Log.d(TAG, "firingPlayPressed");
					firePlayPressedEvent();
				}
				else {
					Log.d(TAG, "firingStopPressed");
					fireStopPressedEvent();
				}
			}
		});


		return view;
	}

    public void setConnectionMessage(String message) {
        connection_text.setText(message);
    }
    public void setBatteryLevel(int percent) {
		// E.g. 75 shows "75%" and sets the image drawable's level to 75.
		battery_text.setText(percent +"%");
		battery_level.setImageLevel(percent);
	}
	public void setConnectionLevel(int level) {
		connection_level.setImageLevel(level);
	}

	public void setProgramInfo(String program) {
		// Null shows the program_none string instead of an empty label.
		if ( program != null )
			program_text.setText(program);
		else program_text.setText(getString(R.string.program_none));
	}

    public void setCurrentShotCount(int n) {
        shots_current_text.setText(String.valueOf(n));
    }
	public void setGlobalShotCount(int n) {
		shots_global_text.setText(String.valueOf(n));
	}
	public void setTotalShotsCount(int n) {
		shots_total_text.setText(String.valueOf(n));
		// E.g. 12 shows the total block with "12", while 0 or a negative count hides it.
		if ( n > 0 )
			shots_total_container.setVisibility(View.VISIBLE);
		else shots_total_container.setVisibility(View.GONE);
	}
	
	public void setGlobalShotCounterEnabled(boolean status) {
		if (status)
			shots_global_container.setVisibility(View.VISIBLE);
		else shots_global_container.setVisibility(View.GONE);
	}

	public void setPlayerEnabled(boolean status) {
		play_stop_button.setEnabled(status);
	}
	public void setPlayerStatus(int status) {
		switch (status) {
		    case PLAYER_STATUS_STOPPED:
                play_stop_button.setStopped(true);
                break;
            case PLAYER_STATUS_PLAYING:
                play_stop_button.setStopped(false);
                break;
        }
	}
	
	public void setMonitorVisible(boolean status) {
		monitor.getView().setVisibility(status ? View.VISIBLE : View.GONE);
    }

	public void resetUI() {
		resetUI(getString(R.string.connection_wifi_off));
	}
	/**
	 * Zeroes battery, connection and all three counters, clears the program and sets the given
	 * message; the zero total also hides the total block, while the player button, global counter
	 * visibility and monitor are left unchanged.
	 */
	public void resetUI(String connection_message) {
		setBatteryLevel(0);
		setConnectionLevel(0);
	
		setCurrentShotCount(0);
		setTotalShotsCount(0);
		setGlobalShotCount(0);
		
		setProgramInfo(null);
		
		setConnectionMessage(connection_message);
	}

	public StatusBarListener getListener() {
		return listener;
	}

	public void setListener(StatusBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Receiver of play and stop requests from the button.
	 */
	public interface StatusBarListener {

        void playPressed();

        void stopPressed();

		void pausePressed();

    }

    /**
     * With no listener set, the request is dropped.
     */
    protected void firePlayPressedEvent() {
    	if ( listener != null ) listener.playPressed();
    }
    protected void fireStopPressedEvent() {
		if ( listener != null ) listener.stopPressed();
	}


}
