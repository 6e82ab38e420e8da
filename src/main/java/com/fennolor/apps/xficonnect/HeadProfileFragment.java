/*
 * Lists the signed-in user's mapped and measured head profiles from the SXFI cloud manager and
 * lets a tap make one the active profile. Each resume registers the page as the manager's
 * listener, empties the list and asks for both lists again. Both list callbacks feed addProfiles,
 * which appends rows on the UI thread. A tap sends the chosen profile to setUserActiveHeadProfile,
 * and a successful reply in onSetUserActiveHeadProfile leaves the page through
 * MainActivity.goBack.
 */
package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.fennolor.xfial.SXFIHeadProfileInfo;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's head profiles in the SXFI cloud (mapped and measured). Tapping one makes it
 * the active head profile; the page closes once the cloud has taken it.
 */
public class HeadProfileFragment extends Fragment implements SbxSXFIManagerExt.SXFIListener {

    private static final String TAG = "XFIConnect.HeadProfileFragment";

    /**
     * The adapter's rows and mProfiles grow together in the same loop step, so a row's list
     * position is also its profile's index in mProfiles.
     */
    private ArrayAdapter<String> mAdapter;
    private final List<SXFIHeadProfileInfo> mProfiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        // The tap only sends the request; the outcome comes back through
        // onSetUserActiveHeadProfile.
        listView.setOnItemClickListener((parent, view, position, id) ->
                SbxSXFIManagerExt.getInstance().setUserActiveHeadProfile(mProfiles.get(position)));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the two requests are sent, so their results can reach
        // this page.
        SbxSXFIManagerExt.getInstance().addSXFIListener(this);
        // Both lists are emptied on every resume because both profile lists are fetched again
        // below; without this, rows would pile up on each return to the page.
        mProfiles.clear();
        mAdapter.clear();
        // The two requests answer through separate callbacks, and the code does not fix which one
        // arrives first, so rows from either list may come first.
        SbxSXFIManagerExt.getInstance().getUserMappedHeadProfileList();
        SbxSXFIManagerExt.getInstance().getUserMeasuredHeadProfileList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once removed, cloud results no longer reach this page until the next onResume.
        SbxSXFIManagerExt.getInstance().removeSXFIListener(this);
    }

    private void addProfiles(int status, final List<SXFIHeadProfileInfo> profiles) {
        // The status is only logged; a non-null list is added whatever the status is.
        Log.d(TAG, "head profiles status " + status + " " + (profiles == null ? 0 : profiles.size()));
        // A null list, or a page no longer attached to an activity, adds nothing.
        if (profiles == null || getActivity() == null) {
            return;
        }
        // mProfiles and the adapter are changed only inside this UI-thread task, the thread on
        // which the ListView reads them.
        getActivity().runOnUiThread(() -> {
            for (SXFIHeadProfileInfo profile : profiles) {
                // A profile that mProfiles already contains, as judged by contains, is skipped, so
                // one that comes in both the mapped and the measured list shows once.
                if (mProfiles.contains(profile)) {
                    continue;
                }
                mProfiles.add(profile);
                // Each row is the description, then on a new line the date in "MMM dd, yyyy" form,
                // then the time in "hh:mm a" form placed inside the headprofile_time_at text.
                String time = getString(R.string.headprofile_time_at,
                        Utils.getSimpleFormatDate("hh:mm a", Locale.getDefault(), profile.getDate()));
                mAdapter.add(profile.getDescription() + "\n"
                        + Utils.getSimpleFormatDate("MMM dd, yyyy", Locale.getDefault(), profile.getDate()) + " " + time);
            }
        });
    }

    @Override
    public void onGetUserMappedHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles) {
        addProfiles(status, profiles);
    }

    @Override
    public void onGetUserMeasuredHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles) {
        addProfiles(status, profiles);
    }

    @Override
    public void onSetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) {
        Log.d(TAG, "onSetUserActiveHeadProfile " + status);
        final FragmentActivity activity = getActivity();
        // Only a successful reply while the page is attached closes it; a failure leaves the list
        // on screen so another profile can be tried.
        if (status == OpStatusCode.OP_SUCCESS && activity != null) {
            activity.runOnUiThread(() -> MainActivity.goBack(activity));
        }
    }

    @Override
    public void onGetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) {
        Log.d(TAG, "onGetUserActiveHeadProfile " + status);
    }

    @Override
    public void onGetRRDataComplete(int status, String dataType, long timeStamp, byte[] rrData, boolean isLastRR) {
        Log.d(TAG, "onGetRRDataComplete " + status);
    }
}
