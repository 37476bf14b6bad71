/*
 * Shows a list of WifiConnectionItem networks and passes the tapped item to a
 * WifiConnectionListListener. Each row gives a shortened SSID, a connected state, a signal-level
 * icon and a licensed marker. The constructor takes an ArrayList but keeps it only as a List
 * reference, so changes made by the owner appear after the adapter is notified.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;
import com.dalrevan.diamante.hmi.android.ui.view.connection.ConnectionStateTextView;
import com.dalrevan.diamante.hmi.android.ui.view.connection.MachineLicensedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link WifiConnectionItem}
 */
public class WifiConnectionRecyclerViewAdapter extends RecyclerView.Adapter<WifiConnectionRecyclerViewAdapter.ViewHolder> {

    private final List<WifiConnectionItem> mValues;
    private final WifiConnectionListListener mListener;

    public interface WifiConnectionListListener
    {
        public void onSelected(WifiConnectionItem item);
    }

    public WifiConnectionRecyclerViewAdapter(ArrayList<WifiConnectionItem> items,
                                      WifiConnectionListListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_wificonnection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WifiConnectionItem item = mValues.get(position);

        holder.mItem = item;
        // The listener reads holder.mItem at tap time, so after recycling it reports the item from
        // the latest bind. If mListener is null, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    mListener.onSelected(holder.mItem);
                }
            }
        });
        // replace removes every occurrence of the marker text, not only a leading one. An SSID
        // without the marker is shown unchanged.
        holder.mSsid.setText(item.getSsid().replace("DIAMANTE-",""));
        holder.mState.setConnected(item.isConnected());
        // setImageLevel passes the item's level to the image's drawable. A level-list drawable
        // then picks the matching signal picture.
        holder.mSignal.setImageLevel(item.getLevel());
        holder.mLicensed.setLicensed(item.isLicensed());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSsid;
        public final ConnectionStateTextView mState;
        public final ImageView mSignal;
        public final MachineLicensedImageView mLicensed;
        /**
         * Item from the latest bind, read by the click listener when the row is tapped.
         */
        public WifiConnectionItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSsid = view.findViewById(R.id.item_ssid);
            mState = view.findViewById(R.id.item_state);
            mSignal = view.findViewById(R.id.item_signal);
            mLicensed = view.findViewById(R.id.item_licensed);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mSsid.getText() + "'";
        }
    }
}
