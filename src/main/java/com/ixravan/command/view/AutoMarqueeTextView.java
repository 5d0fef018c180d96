/*
 * Text view that always reports itself as focused, so a marquee ellipsize set on it keeps
 * scrolling even while another view holds real focus.
 */
package com.ixravan.command.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoMarqueeTextView extends AppCompatTextView {    public AutoMarqueeTextView(Context context) {
        super(context);
        setFocusable(true);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
    }

    /**
     * TextView runs its marquee only for a focused or selected view, so returning true here passes
     * that check whatever the actual focus is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    // Focus changes are ignored so the marquee keeps running.
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
