// Stand-in for superslim's sectioned LayoutManager: a vertical LinearLayoutManager (the app uses linear sections only).
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public View findFirstVisibleItem() {
        int position = findFirstVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? null : findViewByPosition(position);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        private int sectionManager = LinearSLM.ID;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Kept but never read here; superslim picks each section's layout by this id and its
         * header by the first position.
         */
        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
