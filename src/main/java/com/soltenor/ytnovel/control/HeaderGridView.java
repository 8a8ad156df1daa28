package com.soltenor.ytnovel.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items, each header the width of a whole row. A header
 * takes one full row of adapter positions (numColumns of them), so with 3 columns and one header
 * the first item is at position 3.
 */
public class HeaderGridView extends GridView {
    private final List<View> mHeaderViews = new ArrayList<>();
    private ListAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header above the items; it is shown even when the adapter is set later.
     */
    public void addHeaderView(View v) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null && mHeaderViews.size() > 0) {
            super.setAdapter(new HeaderAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    private int getColumns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * Stretches a header over the whole row and lines it up with the grid's left edge.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int realLeft = HeaderGridView.this.getPaddingLeft();
            if (realLeft != getLeft()) {
                offsetLeftAndRight(realLeft - getLeft());
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * The items after a row per header; the rest of each header row is filled with empty cells.
     */
    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter mInner;

        HeaderAdapter(ListAdapter inner) {
            mInner = inner;
        }

        private int getHeaderPositions() {
            return mHeaderViews.size() * getColumns();
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headers = getHeaderPositions();
            return position < headers ? null : mInner.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = getHeaderPositions();
            return position < headers ? -1 : mInner.getItemId(position - headers);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = getHeaderPositions();
            if (position >= headers) {
                return mInner.getView(position - headers, convertView, parent);
            }
            int columns = getColumns();
            View header = mHeaderViews.get(position / columns);
            if (position % columns == 0) {
                return header;
            }
            // An empty cell beside the header, as tall as the header so the row keeps its height.
            View filler = new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            int headers = getHeaderPositions();
            return position < headers ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mInner.getItemViewType(position - headers);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = getHeaderPositions();
            return position >= headers && mInner.isEnabled(position - headers);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }
    }
}
