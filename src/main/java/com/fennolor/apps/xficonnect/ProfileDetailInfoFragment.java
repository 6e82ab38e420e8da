/*
 * Displays the details of one sound experience profile passed in through the fragment arguments.
 * It shows a large image, long and short descriptions, the creator's name and profession, and a
 * title in the activity's custom action bar. onCreateView inflates the layout and keeps the
 * application context. onActivityCreated reads the profile and fills the views, and onResume
 * rewrites the title each time the fragment comes back to the front.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;

public class ProfileDetailInfoFragment extends Fragment {

    private Context mContext;
    private ImageView mProfileLargeImage;
    private TextView mProfileLongDescription;
    private TextView mProfileShortDescription;
    private TextView mProfileAuthor;
    private TextView mProfileProfession;

    private SbxSoundExpProfile mSbxSoundExpProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_detail_info, container, false);
        mContext = getActivity().getApplicationContext();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mProfileLargeImage = (ImageView) getView().findViewById(R.id.profile_image_large);
        mProfileLongDescription = (TextView) getView().findViewById(R.id.profile_description_long);
        mProfileShortDescription = (TextView) getView().findViewById(R.id.profile_description_short);
        mProfileAuthor = (TextView) getView().findViewById(R.id.profile_author);
        mProfileProfession = (TextView) getView().findViewById(R.id.profile_author_profession);

        // The arguments must hold an SbxSoundExpProfile under the key "profile_name". Every later
        // step dereferences it, so a missing entry fails here or on the next use.
        mSbxSoundExpProfile = (SbxSoundExpProfile) getArguments().getParcelable("profile_name");

        // Set image
        mProfileLargeImage.setImageDrawable(getResources().getDrawable(Utils.getDrawable
                (getActivity().getApplicationContext(), mSbxSoundExpProfile.getImageLarge())));

        // Set long description
        if (mSbxSoundExpProfile.getDescriptionLong() != null && ! mSbxSoundExpProfile.getDescriptionLong().equals("")) {
            // Null or empty text leaves the layout's own text in place. The descriptions go
            // through Utils.getOriginalString with the application context, while the creator
            // fields below are shown as stored.
            mProfileLongDescription.setText(Utils.getOriginalString(mSbxSoundExpProfile.getDescriptionLong(), mContext));
        }

        // Set short description
        if (mSbxSoundExpProfile.getDescriptionShort() != null && ! mSbxSoundExpProfile.getDescriptionShort().equals("")) {
            mProfileShortDescription.setText(Utils.getOriginalString(mSbxSoundExpProfile.getDescriptionShort(), mContext));
        }

        if (mSbxSoundExpProfile.getCreatorName() != null && ! mSbxSoundExpProfile.getCreatorName().equals("")){
            mProfileAuthor.setText(mSbxSoundExpProfile.getCreatorName());
        }

        if (mSbxSoundExpProfile.getCreatorProfession() != null && ! mSbxSoundExpProfile.getCreatorProfession().equals("")){
            mProfileProfession.setText(mSbxSoundExpProfile.getCreatorProfession());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /**Update App title**/
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null){
            // Assumes the activity is an AppCompatActivity whose action bar has a custom view
            // containing apptitle1; only a null action bar is guarded against.
            TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.apptitle1);
            if(mSbxSoundExpProfile.getShortName() != null) {

                // Custom profiles show their short name as stored, while other types pass it
                // through Utils.getOriginalString first. Either result fills the format argument
                // of profile_details_title.
                if( mSbxSoundExpProfile.getType().equals(SbxSoundExpProfile.Type.CUSTOM) ) {
                    textView.setText(getResources().getString(R.string.profile_details_title, mSbxSoundExpProfile.getShortName()));
                } else {
                    textView.setText(getResources().getString(R.string.profile_details_title, Utils.getOriginalString(mSbxSoundExpProfile.getShortName(), mContext)));
                }
            }
        }
    }
}
