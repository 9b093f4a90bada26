/*
 * A vertical LinearLayoutManager built from a context; it adds nothing to the base class.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
