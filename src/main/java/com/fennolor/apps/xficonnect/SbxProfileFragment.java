/*
 * Hosts the profile screen as a container: it inflates a frame layout, works out from the screen
 * configuration whether it runs as phone, tablet portrait or tablet landscape, and adds a
 * SbxProfileMainFragment to the main frame. In tablet landscape it also adds a
 * SbxProfilePreviewFragment to the selection frame. This happens in onActivityCreated because
 * placing children needs getView(). mPosition round-trips through the "position" bundle key, and
 * queued handler messages are dropped in onStop and onDestroy.
 */
package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SbxProfileFragment extends Fragment
{
    private final String TAG = "XFIConnect.SbxProfileFragment";
    
    /**
     * These defaults describe a phone. Below HONEYCOMB_MR2, onActivityCreated leaves them
     * unchanged, so older devices always take the phone path.
     */
    private boolean LAYOUT_TABLET_LANDSCAPE = false;
    private boolean LAYOUT_TABLET_PORTRAIT = false;
    private boolean LAYOUT_PHONE_PORTRAIT = true;

    public Context mContext = null;
    private boolean mIsInit = false;
    
    private int mPosition = 0;
    
    // Message handling
    public static final int MSG_POST = 0;
    public static final int MSG_REFRESH = 1;
    
    public static final int MESSAGE_COUNT = 2;
    /**
     * The no-argument constructor binds it to the Looper of the thread that constructs the
     * fragment. MSG_REFRESH is only logged.
     */
    public final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
                case MSG_REFRESH:
                {
                    Log.d(TAG, "[MSG_REFRESH]");
                }
                break;
                
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onAttach(Activity activity) 
    {
        Log.v(TAG, "[onAttach]");
        super.onAttach(activity);
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        Log.v(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflate the layout for this fragment
        Log.v(TAG, "[onCreateView]");
        return inflater.inflate(R.layout.fragment_sbxprofile, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.v(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        
        // Filled once and shared, so later instances keep the first value.
        if (Utils.mMetrics == null)
            Utils.mMetrics = getResources().getDisplayMetrics();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
            // Clearing all three first leaves exactly one flag true after the check below.
            LAYOUT_TABLET_LANDSCAPE = LAYOUT_TABLET_PORTRAIT = LAYOUT_PHONE_PORTRAIT = false;

            Configuration config = this.getResources().getConfiguration();
            // smallestScreenWidthDp does not change with rotation, so a 720 dp device counts as a
            // tablet in both orientations and a 360 dp device is always a phone.
            if (config.smallestScreenWidthDp >= 600)
            {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    LAYOUT_TABLET_PORTRAIT = true;
                else
                    LAYOUT_TABLET_LANDSCAPE = true;
            }
            else
            {
                LAYOUT_PHONE_PORTRAIT = true;
            }
        }
        
        // Falls back to 0 when nothing was saved under "position".
        if (savedInstanceState != null)
            mPosition = savedInstanceState.getInt("position", 0);
        
        if (LAYOUT_TABLET_LANDSCAPE)
        {
            // The selection frame may be absent from the inflated layout, so it is shown only if
            // it is found.
            View selectionFrag = getView().findViewById(R.id.selection_fragment);
            if (selectionFrag != null)
                selectionFrag.setVisibility(View.VISIBLE);
            
            // getFragmentManager() is the host activity's manager, so children go into container
            // ids inside this fragment's view. The two adds are separate transactions committed
            // one after the other.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SbxProfileMainFragment mainFrag = new SbxProfileMainFragment();
            ft.add(R.id.main_fragment, mainFrag);
            ft.commit();
            
            ft = getFragmentManager().beginTransaction();
            SbxProfilePreviewFragment previewFrag = new SbxProfilePreviewFragment();
            ft.add(R.id.selection_fragment, previewFrag);
            ft.commit();      
            
        }
        else if (LAYOUT_TABLET_PORTRAIT)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SbxProfileMainFragment mainFrag = new SbxProfileMainFragment();
            ft.add(R.id.main_fragment, mainFrag);
            ft.commit();
        }
        else if (getFragmentManager().findFragmentById(R.id.main_fragment) == null)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SbxProfileMainFragment mainFrag = new SbxProfileMainFragment();
            ft.add(R.id.main_fragment, mainFrag);
            ft.commit();
        }
    }
    
    @Override
    public void onStart() 
    {
        Log.v(TAG, "[onStart]");
        super.onStart();
        
    }
    
    @Override
    public void onResume() 
    {
        Log.v(TAG, "[onResume]");
        super.onResume();
    
    }
    
    @Override
    public void onPause() 
    {
        Log.v(TAG, "[onPause]");
        super.onPause();
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        outState.putInt("position", mPosition);
        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStop() 
    {
        Log.v(TAG, "[onStop]");
        super.onStop();
        if (mHandler != null)
        {
            // Walks ids MSG_POST up to MESSAGE_COUNT - 1, here 0 and 1, so no refresh queued
            // earlier is delivered after stopping.
            for (int i = MSG_POST; i < MESSAGE_COUNT; i++)
            {
                mHandler.removeMessages(i);
            }
        }
    
    }
    
    @Override
    public void onDestroyView() 
    {
        Log.v(TAG, "[onDestroyView]");
        super.onDestroyView();
        
    }

    @Override
    public void onDestroy() 
    {
        
        if (mHandler != null)
        {
            for (int i = MSG_POST; i < MESSAGE_COUNT; i++)
            {
                mHandler.removeMessages(i);
            }
        }
        this.mContext = null;
        Log.v(TAG, "[onDestroy]");
        super.onDestroy();
        
    }   
    
    @Override
    public void onDetach() 
    {
        Log.v(TAG, "[onDetach]");
        super.onDetach();
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }
}
