// Stand-in for the persistent search box library (com.quinny898.library.persistentsearch), which no
// registry here serves: a result row of the SearchBox, with only the members the app calls. Two results
// with the same title are equal; toString gives the title.
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {
    public final String title;
    public final Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && title.equals(((SearchResult) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
