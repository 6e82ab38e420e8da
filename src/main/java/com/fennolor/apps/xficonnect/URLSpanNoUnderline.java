package com.fennolor.apps.xficonnect;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn without an underline. removeUnderlines swaps every URLSpan of a text for one
 * of these, keeping its URL, range and flags.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public static void removeUnderlines(Spannable s) {
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            int flags = s.getSpanFlags(span);
            s.removeSpan(span);
            s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
        }
    }
}
