/*
 * A RecyclerView adapter over a list of classic Bluetooth devices found by a scan, one row per
 * address. addItem appends only unseen addresses, and each bind draws the row from mDeviceState: a
 * spinner while bonding, a connected icon and text once bonded, otherwise the idle Bluetooth look.
 * The shared row layout's play button is hidden. Row and overflow taps pass the row's
 * BluetoothDevice and its current position to the listener.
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
 * The classic Bluetooth devices found by a scan, one row each, drawn by the state the screen keeps
 * in Device.mDeviceState (ClassicBluetoothConnectionFragment's state names). A tap on a row or on its
 * overflow button goes to the listener.
 */
public class AdapterBluetoothDevices extends RecyclerView.Adapter<AdapterBluetoothDevices.DeviceViewHolder> {

    /**
     * Both callbacks get the BluetoothDevice, not the scan Device, so the listener cannot see the
     * row's state or name through them.
     */
    public interface OnClassicDeviceClickListener {
        void onClassicDeviceClick(BluetoothDevice bluetoothDevice, int position);

        void onOverFlowMenuClick(BluetoothDevice bluetoothDevice, int position, View view);
    }

    /** The row states ClassicBluetoothConnectionFragment stores (its DEVICE_IS_CONNECTING, DEVICE_CONNECTED). */
    private static final String STATE_CONNECTING = "classic_device_bonding";
    /**
     * These must equal the state strings the fragment stores. Anything else, null included, draws
     * as not connected and idle.
     */
    private static final String STATE_CONNECTED = "classic_device_bonded";

    /**
     * The list given to the constructor is held and returned by getList as the same object; edits
     * made by the caller need their own notify call.
     */
    private final List<SbxConnectionManager.Device> mDevices;
    private final OnClassicDeviceClickListener mListener;

    public AdapterBluetoothDevices(List<SbxConnectionManager.Device> devices, OnClassicDeviceClickListener listener) {
        mDevices = devices;
        mListener = listener;
    }

    public List<SbxConnectionManager.Device> getList() {
        return mDevices;
    }

    /** Adds a row for the device; a device already listed (same address) keeps its row. */
    public void addItem(SbxConnectionManager.Device device) {
        // A repeat report of a listed address changes nothing: the row keeps its old rssi and no
        // notify is sent.
        for (SbxConnectionManager.Device listed : mDevices) {
            // A null address on either side never matches (equalsIgnoreCase(null) is false), so a
            // device without an address is added again on each report.
            if (listed.ADDRESS != null && listed.ADDRESS.equalsIgnoreCase(device.ADDRESS)) {
                return;
            }
        }
        mDevices.add(device);
        // Appended rows take index size - 1.
        notifyItemInserted(mDevices.size() - 1);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connection_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        final SbxConnectionManager.Device device = mDevices.get(position);
        // Calling equals on the constant tolerates a null state.
        boolean connecting = STATE_CONNECTING.equals(device.mDeviceState);
        boolean connected = STATE_CONNECTED.equals(device.mDeviceState);

        holder.mName.setText(device.FRIENDLY_NAME);
        holder.mDescription.setText(connected ? R.string.connected : R.string.disconnected);
        // While bonding, the spinner shows in place of the description and icon, which stay
        // INVISIBLE so the row's layout keeps its size.
        holder.mDescription.setVisibility(connecting ? View.INVISIBLE : View.VISIBLE);
        holder.mProgressBar.setVisibility(connecting ? View.VISIBLE : View.INVISIBLE);
        holder.mIcon.setVisibility(connecting ? View.INVISIBLE : View.VISIBLE);
        holder.mIcon.setImageResource(connected ? R.drawable.svg_ic_speaker_connected : R.drawable.svg_new_ic_megatron_bt);
        // GONE here, on every bind, because the layout is shared with the BLE list, which shows
        // this button.
        holder.mPlay.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position at tap time is used, since the bound position goes stale
                // when rows are inserted; NO_POSITION ignores the tap.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    mListener.onClassicDeviceClick(mDevices.get(pos).BLUETOOTHDEVICE, pos);
                }
            }
        });
        holder.mOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // The view passed on is the overflow button itself.
                    mListener.onOverFlowMenuClick(mDevices.get(pos).BLUETOOTHDEVICE, pos, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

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
