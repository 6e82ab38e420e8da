// Stand-in for the persistent search box library (com.quinny898.library.persistentsearch), which no
// registry here serves; the app also calls members the library doesn't have in that form
// (toggleSearch(boolean), closeSearch(boolean), toggleSoftKeyboard(boolean)). Only the members the app
// calls, written from its callers: a bar with a menu button, a text field, a voice button and a clear
// button, over a list of the results (the searchables whose title holds the typed text). The listener
// hears of opening and closing, each change of the term, a search (IME action), a result tap and a clear.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm);

        void onResultClick(SearchResult result);

        void onSearchCleared();
    }

    /** The request code of the voice search; the activity's onActivityResult reads it back. */
    public static final int VOICE_RECOGNITION_CODE = 1234;

    private final EditText mSearchText;
    private final ImageButton mMicButton;
    private final ListView mResultList;
    private final ArrayAdapter<SearchResult> mResultAdapter;
    private final List<SearchResult> mSearchables = new ArrayList<>();
    private MenuListener mMenuListener;
    private SearchListener mSearchListener;
    private Activity mVoiceActivity;
    private boolean mSearchOpen;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        ImageButton menuButton = new ImageButton(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_revert);
        menuButton.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onMenuClick();
            }
        });
        mSearchText = new EditText(context);
        mSearchText.setSingleLine(true);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchListener != null) {
                    mSearchListener.onSearchTermChanged(s.toString());
                }
                updateResults();
            }
        });
        mSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchListener != null) {
                mSearchListener.onSearch(getSearchText());
                return true;
            }
            return false;
        });
        mMicButton = new ImageButton(context);
        mMicButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        mMicButton.setVisibility(GONE);
        mMicButton.setOnClickListener(v -> startVoiceRecognition());
        ImageButton clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setOnClickListener(v -> {
            setSearchString("");
            if (mSearchListener != null) {
                mSearchListener.onSearchCleared();
            }
        });
        bar.addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(mSearchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mMicButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mResultAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<SearchResult>());
        mResultList = new ListView(context);
        mResultList.setAdapter(mResultAdapter);
        mResultList.setOnItemClickListener((parent, view, position, id) -> {
            if (mSearchListener != null) {
                mSearchListener.onResultClick(mResultAdapter.getItem(position));
            }
        });
        addView(mResultList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    public String getSearchText() {
        return mSearchText.getText().toString();
    }

    public void setSearchString(String text) {
        mSearchText.setText(text);
        mSearchText.setSelection(mSearchText.getText().length());
    }

    public void setHint(String hint) {
        mSearchText.setHint(hint);
    }

    /** Shows the box over the activity (from its search menu item) and opens the search. */
    public void revealFromMenuItem(int menuItemId, Activity activity) {
        setVisibility(VISIBLE);
        toggleSearch(true);
    }

    /** Closes the search and takes the box away. */
    public void hideCircularly(Activity activity) {
        if (mSearchOpen) {
            closeSearch(true);
        }
        setVisibility(GONE);
    }

    /** Opens (true) or closes (false) the search; the listener hears of it. */
    public void toggleSearch(boolean open) {
        if (open) {
            mSearchOpen = true;
            mResultList.setVisibility(VISIBLE);
            mSearchText.requestFocus();
            toggleSoftKeyboard(true);
            if (mSearchListener != null) {
                mSearchListener.onSearchOpened();
            }
        } else {
            closeSearch(true);
        }
    }

    /** Closes the search: the results and the keyboard go; the listener hears of it when asked to. */
    public void closeSearch(boolean notifyListener) {
        mSearchOpen = false;
        mResultList.setVisibility(GONE);
        toggleSoftKeyboard(false);
        if (notifyListener && mSearchListener != null) {
            mSearchListener.onSearchClosed();
        }
    }

    public void toggleSoftKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

    /** Shows the voice button; a tap asks the activity's speech recognizer (request 1234). */
    public void enableVoiceRecognition(Activity activity) {
        mVoiceActivity = activity;
        mMicButton.setVisibility(VISIBLE);
    }

    private void startVoiceRecognition() {
        if (mVoiceActivity == null) {
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            mVoiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } catch (android.content.ActivityNotFoundException e) {
            mMicButton.setVisibility(GONE);
        }
    }

    public void setSearchables(ArrayList<SearchResult> searchables) {
        mSearchables.clear();
        mSearchables.addAll(searchables);
        updateResults();
    }

    public void addAllSearchables(ArrayList<SearchResult> searchables) {
        mSearchables.addAll(searchables);
    }

    public void clearSearchable() {
        mSearchables.clear();
    }

    public void clearResults() {
        mResultAdapter.clear();
    }

    /** Shows the searchables whose title holds the typed text. */
    public void updateResults() {
        String term = getSearchText().toLowerCase();
        mResultAdapter.clear();
        for (SearchResult result : mSearchables) {
            if (result.title.toLowerCase().contains(term) && mResultAdapter.getPosition(result) < 0) {
                mResultAdapter.add(result);
            }
        }
    }
}
