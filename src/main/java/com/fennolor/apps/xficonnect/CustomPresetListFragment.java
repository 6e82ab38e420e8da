/*
 * Lists the user's own presets of one kind, chosen by the "type" argument. Only the matching view
 * model is created and observed, and its list fills two parallel lists: the preset objects and
 * their names shown in a plain ListView. A tap opens a confirm dialog for that index. Confirming
 * deletes the preset through the view model of its class and sets RESULT_OK on the activity; the
 * observer then redraws the lists from the view model.
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel.CustomEQPresetViewModel;
import com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel.CustomLightingPresetViewModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.SoundExperience.EQModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own presets of one kind (argument "type": the simple name of CustomEQPresetViewModel
 * or CustomLightingPresetViewModel). Tapping one asks to delete it; a deletion makes the activity
 * answer RESULT_OK.
 */
public class CustomPresetListFragment extends Fragment {

    private static final String TAG = "XFIConnect.CustomPresetListFragment";

    private ArrayAdapter<String> mAdapter;
    /**
     * Kept index for index with mAdapter's names, so a list position picks the preset whose name
     * is shown there.
     */
    private final List<Object> mPresets = new ArrayList<>();
    private CustomEQPresetViewModel mEQViewModel;
    private CustomLightingPresetViewModel mLightingViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        // The clicked position is also the index into mPresets, which the observers keep aligned
        // with the adapter.
        listView.setOnItemClickListener((parent, view, position, id) -> confirmDelete(position));
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, a missing key or an unknown type, type is null and the EQ branch is
        // taken.
        String type = getArguments() == null ? null : getArguments().getString("type");
        Log.d(TAG, "type " + type);
        if (CustomLightingPresetViewModel.class.getSimpleName().equals(type)) {
            mLightingViewModel = ViewModelProviders.of(this).get(CustomLightingPresetViewModel.class);
            // Each emission replaces both lists completely, in the same order, which keeps their
            // indexes matched. Observing with this fragment ties the updates to its lifecycle.
            mLightingViewModel.getPresets().observe(this, list -> {
                mPresets.clear();
                mAdapter.clear();
                for (LightingModel model : list) {
                    mPresets.add(model);
                    mAdapter.add(model.getName());
                }
            });
        } else {
            mEQViewModel = ViewModelProviders.of(this).get(CustomEQPresetViewModel.class);
            mEQViewModel.getPresets().observe(this, list -> {
                mPresets.clear();
                mAdapter.clear();
                for (EQModel model : list) {
                    mPresets.add(model);
                    mAdapter.add(model.getName());
                }
            });
        }
    }

    private void confirmDelete(int position) {
        // The preset is fixed when the dialog opens, so a list refresh while it is showing does
        // not change what gets deleted.
        final Object preset = mPresets.get(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(mAdapter.getItem(position))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Only the view model built for this page's type is non-null, and it is the
                    // one that supplied these models, so the instanceof test picks the one that
                    // exists.
                    if (preset instanceof EQModel) {
                        mEQViewModel.delete((EQModel) preset);
                    } else {
                        mLightingViewModel.delete((LightingModel) preset);
                    }
                    // Tells the activity's caller that a preset was removed; the result is
                    // delivered when the activity finishes.
                    getActivity().setResult(Activity.RESULT_OK);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }
}
