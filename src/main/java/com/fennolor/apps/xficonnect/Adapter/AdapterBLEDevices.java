/*
 * A RecyclerView adapter over a list of scanned BLE devices, one row per address. The screen's
 * scan feeds rows through addItem, which refreshes the rssi of a known address or appends a new
 * row. Each bind draws a row from the device's mDeviceState string: a spinner while connecting, a
 * connected icon and text, or the idle BLE look. Row taps, the play button and the overflow button
 * report the row's current position to the callback, which owns all connection work.
 */
package com.fennolor.apps.xficonnect.Adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.R;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;

import java.util.List;

/**
 * The BLE devices found by a scan, one row each, drawn by the state the screen keeps in
 * Device.mDeviceState (BLEConnectionFragment's state names). A row offers
 * connect (tap), a test-tone play button and an overflow menu, all handed to the callback.
 */
public class AdapterBLEDevices extends RecyclerView.Adapter<AdapterBLEDevices.DeviceViewHolder> {

    /**
     * The row and play callbacks get the full scan Device; the overflow callback gets only its
     * BluetoothDevice and the tapped view.
     */
    public interface BLEDeviceCallback {
        void onBLEDeviceClick(SbxConnectionManager.Device device, int position);

        void onBLEPlayButtonClick(SbxConnectionManager.Device device, int position);

        void onOverFlowMenuClick(BluetoothDevice device, int position, View view);
    }

    /** The row states BLEConnectionFragment stores (its CONNECTING, CONNECTED). */
    private static final String STATE_CONNECTING = "ble_state_connecting";
    /**
     * These strings must equal what the fragment writes into mDeviceState. Any other value, null
     * included, draws as an idle, disconnected row.
     */
    private static final String STATE_CONNECTED = "ble_state_connected";

    /**
     * The list passed in is kept itself, not copied, and getList returns that same object. Changes
     * made to it outside addItem reach the screen only when the caller notifies the adapter.
     */
    private final List<SbxConnectionManager.Device> mDevices;
    private final BLEDeviceCallback mCallback;

    public AdapterBLEDevices(List<SbxConnectionManager.Device> devices, BLEDeviceCallback callback) {
        mDevices = devices;
        mCallback = callback;
    }

    public List<SbxConnectionManager.Device> getList() {
        return mDevices;
    }

    /**
     * Adds a row for the device. A scan reports a device again with each advertisement: a device
     * already listed (same address) keeps its row and state and only takes the new rssi.
     */
    public void addItem(SbxConnectionManager.Device device) {
        // A linear search on every report, so each advertisement costs one pass over the rows.
        for (int i = 0; i < mDevices.size(); i++) {
            SbxConnectionManager.Device listed = mDevices.get(i);
            // A listed row with no address never matches. A new device with a null ADDRESS never
            // matches either, since equalsIgnoreCase(null) is false, so it is appended each time
            // it is reported.
            if (listed.ADDRESS != null && listed.ADDRESS.equalsIgnoreCase(device.ADDRESS)) {
                listed.rssi = device.rssi;
                // Only the matching row is rebound, so its state and position stay as they were.
                notifyItemChanged(i);
                return;
            }
        }
        mDevices.add(device);
        // The new row is last, at index size - 1 after the add.
        notifyItemInserted(mDevices.size() - 1);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connection_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        SbxConnectionManager.Device device = mDevices.get(position);
        // Comparing from the constant side keeps a null mDeviceState from throwing.
        boolean connecting = STATE_CONNECTING.equals(device.mDeviceState);
        boolean connected = STATE_CONNECTED.equals(device.mDeviceState);

        holder.mName.setText(device.FRIENDLY_NAME);
        holder.mDescription.setText(connected ? R.string.connected : R.string.disconnected);
        // While connecting, the spinner replaces the text and icon. INVISIBLE rather than GONE
        // keeps their space, so the row does not change size.
        holder.mDescription.setVisibility(connecting ? View.INVISIBLE : View.VISIBLE);
        holder.mProgressBar.setVisibility(connecting ? View.VISIBLE : View.INVISIBLE);
        holder.mIcon.setVisibility(connecting ? View.INVISIBLE : View.VISIBLE);
        holder.mIcon.setImageResource(connected ? R.drawable.svg_ic_speaker_connected : R.drawable.svg_new_ic_megatron_ble);
        // Recycled holders keep what the last bind set, so the play icon and its visibility are
        // set on every bind.
        holder.mPlay.setImageResource(R.drawable.svg_mini_btn_play);
        holder.mPlay.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, because rows shift
                // as others are inserted. NO_POSITION, during a removal or a pending layout, drops
                // the click.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    mCallback.onBLEDeviceClick(mDevices.get(pos), pos);
                }
            }
        });
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    mCallback.onBLEPlayButtonClick(mDevices.get(pos), pos);
                }
            }
        });
        holder.mOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The tapped overflow view is handed on along with the device.
                    mCallback.onOverFlowMenuClick(mDevices.get(pos).BLUETOOTHDEVICE, pos, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Looks the row's views up once per holder, and binds reuse them.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar mProgressBar;
        final ImageView mIcon;
        final ImageView mOverflow;
        final ImageView mPlay;
        final TextView mName;
        final TextView mDescription;

        DeviceViewHolder(View view) {
            super(view);
            mProgressBar = (ProgressBar) view.findViewById(R.id.connection_progressbar);
            mIcon = (ImageView) view.findViewById(R.id.connection_icon);
            mOverflow = (ImageView) view.findViewById(R.id.imageButton_connection_overflow_menu);
            mPlay = (ImageView) view.findViewById(R.id.imgDetectHeadset);
            mName = (TextView) view.findViewById(R.id.connection_speakername);
            mDescription = (TextView) view.findViewById(R.id.connection_speakerdescription);
        }
    }
}
