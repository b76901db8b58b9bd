package de.talvorio.vermeer_mobile;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of a slot reel: a vertical list that scrolls only while a spin runs.
 */
public class Slot_CustomLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public Slot_CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
