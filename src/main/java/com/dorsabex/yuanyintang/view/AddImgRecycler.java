/*
 * A RecyclerView subclass that adds no behaviour and only provides the constructor used when
 * inflating from XML.
 */
package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AddImgRecycler extends RecyclerView {
    public AddImgRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
