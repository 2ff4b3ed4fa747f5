/*
 * Binds a list of fence records to swipeable rows, each built by wrapping the inflated row layout
 * in a SwipeItemView that keeps a ViewHolder as its tag. One slide listener per row shares the
 * mLastSlideViewWithStatusOn field, so opening a row collapses whichever row was open before.
 * Tapping the revealed delete area passes the row position and fence id to the DelResult callback
 * given at construction.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DelResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.view.swipelistview.SwipeItemView;

import java.util.List;

/**
 * 围栏列表
 */
public class FenceListAdapter extends BaseAdapter {
	private List<User.FenceInfo> dataList;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The row most recently reported open; shared by the slide listener of every row and replaced
	 * whenever another row opens.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;
	private DelResult delResult;

	public FenceListAdapter(Context context, List<User.FenceInfo> dataList,
			DelResult delResult) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = dataList;
		this.delResult = delResult;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, so they shift whenever items are added or removed.
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		// Recycled views are SwipeItemViews created below, so the cast holds for views this
		// adapter returned.
		SwipeItemView slideView = (SwipeItemView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.listitem_fence_list, null);
			slideView = new SwipeItemView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// A slide on any other row collapses the previously open one before this row
					// can become the open one.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// status 2: item slid open
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		User.FenceInfo fenceInfo = dataList.get(i);
		holder.mTv_list_item_fence_name.setText(fenceInfo.getName());
		// The fence type number picks the text: 0 shows the radius in metres and the centre
		// longitude/latitude, 1 shows the city with an area label, and any other number hides the
		// radius line and shows a polygon label. INVISIBLE hides the line but keeps its space.
		if (fenceInfo.getType().getNumber() == 0) {
			holder.mTv_list_item_fence_radius.setVisibility(View.VISIBLE);
			holder.mTv_list_item_fence_radius.setText("半径:"
					+ fenceInfo.getFencesex().getRadius() + "米");
			holder.mTv_list_item_fence_center_point.setText("中心点经度:"
					+ fenceInfo.getFencesex().getLon() + " 纬度:"
					+ fenceInfo.getFencesex().getLat());
		} else if (fenceInfo.getType().getNumber() == 1) {
			holder.mTv_list_item_fence_radius.setVisibility(View.VISIBLE);
			holder.mTv_list_item_fence_radius.setText(fenceInfo.getFencesex().getCity());
			holder.mTv_list_item_fence_center_point.setText("区域围栏");
		} else {
			holder.mTv_list_item_fence_radius.setVisibility(View.INVISIBLE);
			holder.mTv_list_item_fence_center_point.setText("多边形围栏");
		}
		// getAlarm() indexes this array directly, so it must be 0 to 3. For example, 2 selects
		// "进出围栏警报", and a value outside that range throws ArrayIndexOutOfBoundsException.
		String[] type = { "进围栏警报", "出围栏警报", "进出围栏警报", "关闭" };
		holder.mTv_list_item_fence_type.setText(type[fenceInfo.getAlarm()]);

		// The listener is set on every bind, not only on creation, so a recycled row reports its
		// current position i rather than the one it was first built for.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (delResult != null) {
					// The fid is turned into a string and parsed back as a long. The trailing true
					// is passed to the callback as is.
					delResult.delResult(i, Long.parseLong(String
							.valueOf(dataList.get(i).getFid())), true);
				}
			}
		});
		return slideView;
	}

	/**
	 * Looks up the row's views once, so rebinding a recycled row skips findViewById. deleteHolder
	 * is the view with id holder, found anywhere under the SwipeItemView.
	 */
	private static class ViewHolder {
		private TextView mTv_list_item_fence_name;
		private TextView mTv_list_item_fence_type;
		private TextView mTv_list_item_fence_radius;
		private TextView mTv_list_item_fence_center_point;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			mTv_list_item_fence_name = (TextView) view
					.findViewById(R.id.tv_list_item_fence_name);
			mTv_list_item_fence_type = (TextView) view
					.findViewById(R.id.tv_list_item_fence_type);
			mTv_list_item_fence_radius = (TextView) view
					.findViewById(R.id.tv_list_item_fence_radius);
			mTv_list_item_fence_center_point = (TextView) view
					.findViewById(R.id.tv_list_item_fence_center_point);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
