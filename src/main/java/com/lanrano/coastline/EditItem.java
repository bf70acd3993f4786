/*
 * Records one edit as a start offset plus the text before and after it.
 */
package com.lanrano.coastline;

public class EditItem {
    public int mIndex;
    public CharSequence mBefore;
    public CharSequence mAfter;

    public EditItem(int start, CharSequence before, CharSequence after) {
        mIndex = start;
        mBefore = before;
        mAfter = after;
    }
}
