package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen page that tells what game chat does, opened from the source page's "learn more";
 * OK closes it.
 */
public class GamerChatDialogFragment extends DialogFragment {
    public static final String TAG = "GamerChatDialogFragment";

    private int mTheme = android.R.style.Theme_Light_NoTitleBar_Fullscreen;

    /** The theme the page is shown in; call before show. */
    public GamerChatDialogFragment setTheme(int theme) {
        mTheme = theme;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, mTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gamer_chat, container, false);
        view.findViewById(R.id.btn_gamer_chat_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
