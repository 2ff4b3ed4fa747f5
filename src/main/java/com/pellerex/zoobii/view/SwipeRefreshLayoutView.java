/*
 * Adds load-more to pull-to-refresh for the first ListView child found at layout. Every touch
 * first records the raw Y of the down and of the latest move, then passes on to the parent
 * unchanged. On finger up, and on every list scroll, canLoad needs three things: the last adapter
 * row is visible, the drag went upward by at least the touch slop, and no load is running. A load
 * shows the footer and calls the listener. isLoading stays true, blocking further loads, until
 * setLoading(false) runs directly or through setNoMoreLoading with false.
 */
package com.pellerex.zoobii.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellerex.zoobii.R;

/**
 * 自定义下拉刷新视图视图控件
 * 下拉刷新
 *
 */
public class SwipeRefreshLayoutView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private OnLoadListener mOnLoadListener;
    private View mListViewFooter;
    private TextView mTvLoad;
    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * The system's minimum drag distance in pixels; a shorter upward drag does not count as a
     * pull-up.
     */
    private int mTouchSlop;
    private boolean isLoading = false;
    /**
     * Raw screen Y of the last down and of the latest move; both are reset to 0 when a load ends.
     */
    private int mYDown;
    private int mLastY;

    public SwipeRefreshLayoutView(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The footer is inflated once without a parent and is then added and removed around each
        // load.
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.layout_listview_footer, null, false);
        mProgressBar = mListViewFooter.findViewById(R.id.footer_pb);
        mTvLoad = mListViewFooter.findViewById(R.id.footer_tv);
    }

    /**
     * The child list is found lazily on the first layout, since children do not exist yet in the
     * constructor; the first ListView among the children is picked up (child 0 is the refresh
     * circle that SwipeRefreshLayout adds itself).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            getListView();
        }
    }

    private void getListView() {
        int childs = getChildCount();
        // The loop stops at the first ListView, so only one list is ever watched.
        for (int i = 0; i < childs && mListView == null; i++) {
            View childView = getChildAt(i);
            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                //监听底部索引值滚动来判断是否加载数据
                mListView.setOnScrollListener(this);
                Log.d("View", "找到ListView");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll fires many times during a fling, and the isLoading flag keeps them from
        // starting a second load.
        if (canLoad() && !isLoading) {
            //开始加载数据
            loadData();
        }
    }

    /**
     * 是否可以加载更多数据
     */
    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    /**
     * 判断是否是上拉操作
     */
    private boolean isPullUp() {
        // Upward finger motion lowers Y. For example, a down at 800 and a last move at 700 with a
        // slop of 16 gives 100 >= 16, a pull-up; a downward drag gives a negative difference.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * 判断是否滑到底部
     */
    private boolean isBottom() {
        // With 20 adapter rows the list counts as at the bottom only when position 19 is the last
        // visible one.
        return mListView != null && mListView.getAdapter() != null &&
                mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        // Without a listener nothing happens and isLoading stays false.
        if (mOnLoadListener != null) {
            //设置底部为加载中
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (isLoading) {
            mProgressBar.setVisibility(VISIBLE);
            mTvLoad.setText("正在加载中");
            // Uses the list found at layout, so this needs a prior layout pass.
            mListView.addFooterView(mListViewFooter);
        } else {
            mListView.removeFooterView(mListViewFooter);
            // Zeroing both makes isPullUp false until a new gesture, so an old drag cannot start
            // the next load.
            mYDown = 0;
            mLastY = 0;
        }
    }

    //去除进度条
    public void setNoMoreLoading(Context context,boolean isNoMore){
        // The footer stays attached and only swaps its spinner for the resource text; isLoading
        // keeps its value.
        if (isNoMore){
            mProgressBar.setVisibility(GONE);
            mTvLoad.setText(context.getString(R.string.txt_no_more_data));
        } else if (isLoading){
            setLoading(false);
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    loadData();
                }
                break;

            default:
                break;
        }

        // Touches are only observed here, never consumed, so refresh and list scrolling still get
        // them.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
