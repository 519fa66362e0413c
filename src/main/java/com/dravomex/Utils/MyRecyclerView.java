/*
 * A RecyclerView with only the constructor that layout inflation calls, and no behaviour of its
 * own.
 */
package com.dravomex.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The fragments' lists, inflated from their layouts.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
