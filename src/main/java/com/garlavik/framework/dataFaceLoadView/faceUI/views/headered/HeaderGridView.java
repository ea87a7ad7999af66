/*
 * Extends GridView so whole-row headers and footers can sit above and below the data.
 * addHeaderView and addFooterView wrap each view in FullWidthLayout, and setAdapter wraps the data
 * adapter in HeaderViewGridAdapter, which lays out positions as header rows, data cells and footer
 * rows and fills every unused cell of those rows with an invisible PlaceholderView. The column
 * count and the header and footer lists are shared with the wrapper, and changing any of them
 * notifies it so the grid lays out again. onTouchEvent also reports finger moves beyond the touch
 * slop to an optional listener before normal grid handling.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views.headered;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部与底部的GridView：每个头部、底部独占一整行（占numColumns个位置），
 * 所以第一项数据的位置是 头部数 * 列数
 */
public class HeaderGridView extends GridView {

    /**
     * 手指上下移动的回调：向上移动（内容往后翻）与向下移动
     */
    public interface OnMoveTouchListener {
        void onMoveUp();

        void onMoveDown();
    }

    /**
     * Entries are the FullWidthLayout wrappers, not the views passed in; entry i fills the first
     * cell of header row i.
     */
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFooterViews = new ArrayList<View>();
    // 不加初始值：父类构造时就会调用setNumColumns
    private int mNumColumns;
    /**
     * Null until setAdapter; notifyWrapper does nothing meanwhile, and the wrapper reads the lists
     * when it is built.
     */
    private HeaderViewGridAdapter mAdapter;

    private OnMoveTouchListener mOnMoveTouchListener;
    /**
     * Y of the down event or of the last fired move callback, the baseline for the next slop
     * check.
     */
    private float mMoveLastY;
    private int mTouchSlop;

    public HeaderGridView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(new FullWidthLayout(getContext(), v));
        notifyWrapper();
    }

    public void addFooterView(View v) {
        mFooterViews.add(new FullWidthLayout(getContext(), v));
        notifyWrapper();
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    /**
     * 当前设置的列数
     */
    public int getColumnsNum() {
        return mNumColumns;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Stored before notifying, because the wrapper's cell counts all multiply by it; with one
        // header, going from 2 to 3 columns turns 2 header cells into 3.
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
        notifyWrapper();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every call builds a new wrapper; the grid only ever sees the wrapper, so positions
        // reported to click and scroll listeners include header cells.
        mAdapter = new HeaderViewGridAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    public void setOnMoveTouchListener(OnMoveTouchListener onMoveTouchListener) {
        mOnMoveTouchListener = onMoveTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves are tracked only while a listener is set, and the event always goes on to super,
        // so scrolling and clicks behave as before.
        if (mOnMoveTouchListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMoveLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - mMoveLastY;
                    // Example: slop 8 and baseline 100, finger at 90 gives dy of -10, so onMoveUp
                    // fires and the baseline becomes 90; another 10 pixels up fires again, while
                    // drift within 8 pixels fires nothing.
                    if (dy < -mTouchSlop) {
                        mMoveLastY = ev.getY();
                        mOnMoveTouchListener.onMoveUp();
                    } else if (dy > mTouchSlop) {
                        mMoveLastY = ev.getY();
                        mOnMoveTouchListener.onMoveDown();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void notifyWrapper() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 头部、底部的外壳：宽度取整个GridView的宽度，放在一行的第一格
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context, View child) {
            super(context);
            addView(child, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's content width; before the grid has been measured it is not positive, and
            // the cell width spec from GridView is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 占位格：头部、底部那一行的其余格子，以及最后一行数据不满时补的格子。
     * 高度与同一行左边那一格相同，GridView用一行最后一格的底部定位下一行
     */
    private static class PlaceholderView extends View {
        PlaceholderView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                // The cell to the left is the previous child in the row; with no parent or as the
                // first child, height stays 0.
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            // Width follows the cell spec, since only the height matters for placing the next row.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * 包装数据Adapter，位置依次为：头部行、数据（最后一行补齐）、底部行
     */
    private class HeaderViewGridAdapter extends BaseAdapter {
        private final ListAdapter mWrapped;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mWrapped = adapter;
            // Forwarding observer, so changes announced by the data adapter reach the grid through
            // the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int getHeaderCells() {
            return mHeaderViews.size() * mNumColumns;
        }

        /**
         * 数据占的格数，有底部时补齐最后一行
         */
        private int getDataCells() {
            int count = mWrapped.getCount();
            // Padding is added only when footers exist, so the first footer starts at column 0 of
            // a new row; without footers the last row simply ends short. Example: 5 items, 2
            // columns and a footer give 5 % 2 = 1, so 5 + 2 - 1 = 6 cells.
            if (mFooterViews.isEmpty() || count % mNumColumns == 0) {
                return count;
            }
            return count + mNumColumns - count % mNumColumns;
        }

        /**
         * 数据在原Adapter中的位置，不是数据时返回-1
         */
        private int getDataPosition(int position) {
            int adjPosition = position - getHeaderCells();
            // Excludes header cells, padding cells after the last item and footer cells.
            if (adjPosition >= 0 && adjPosition < mWrapped.getCount()) {
                return adjPosition;
            }
            return -1;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 5 items, 1 footer and 2 columns give 2 + 6 + 2 = 10 positions: 0
            // header, 1 placeholder, 2 to 6 data, 7 placeholder, 8 footer, 9 placeholder.
            return getHeaderCells() + getDataCells() + mFooterViews.size() * mNumColumns;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and placeholder cells are never enabled, so not every item is.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int dataPosition = getDataPosition(position);
            // Only data cells can be clicked, and only when the wrapped adapter enables them.
            return dataPosition >= 0 && mWrapped.isEnabled(dataPosition);
        }

        @Override
        public Object getItem(int position) {
            int dataPosition = getDataPosition(position);
            return dataPosition >= 0 ? mWrapped.getItem(dataPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int dataPosition = getDataPosition(position);
            // Non-data cells get -1 as their id.
            return dataPosition >= 0 ? mWrapped.getItemId(dataPosition) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // 占位格用最后一个类型
            return mWrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int dataPosition = getDataPosition(position);
            if (dataPosition >= 0) {
                return mWrapped.getItemViewType(dataPosition);
            }
            if (getFixedView(position) != null) {
                // AdapterView's header-or-footer type keeps the recycler from handing these fixed
                // views to other positions.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            // Placeholders take the extra type reserved in getViewTypeCount, so they are only
            // recycled into other placeholders.
            return mWrapped.getViewTypeCount();
        }

        /**
         * 头部、底部行第一格的外壳，其他位置返回null
         */
        private View getFixedView(int position) {
            int headerCells = getHeaderCells();
            if (position < headerCells) {
                // Example with 2 columns: positions 0 and 2 return headers 0 and 1, positions 1
                // and 3 are placeholders.
                return position % mNumColumns == 0 ? mHeaderViews.get(position / mNumColumns) : null;
            }
            // Offset into the footer rows; negative for data and padding cells.
            int footerPosition = position - headerCells - getDataCells();
            if (footerPosition >= 0 && footerPosition % mNumColumns == 0) {
                return mFooterViews.get(footerPosition / mNumColumns);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int dataPosition = getDataPosition(position);
            if (dataPosition >= 0) {
                // The recycled view is passed straight through, as it has a type from the wrapped
                // adapter.
                return mWrapped.getView(dataPosition, convertView, parent);
            }
            View fixedView = getFixedView(position);
            if (fixedView != null) {
                // The same wrapper instance is returned every time and any recycled view is
                // ignored.
                return fixedView;
            }
            if (convertView == null) {
                convertView = new PlaceholderView(parent.getContext());
            }
            // 复用的占位格也要重新量高度
            convertView.forceLayout();
            return convertView;
        }
    }
}
