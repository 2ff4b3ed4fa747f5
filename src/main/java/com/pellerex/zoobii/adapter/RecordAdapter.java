/*
 * Lists recorded audio files as swipeable rows. Each row shows a title and a formatted timestamp
 * taken from the file name, and the row whose path equals playitem is marked as playing. Play taps
 * go to the RecordPlayResult callback. Delete taps from the swipe-revealed area are allowed for
 * admins only and confirmed in a Prompt; on confirmation the file, its RecordBeanDao entry and the
 * list item are removed and the list refreshed. The shared slide listener keeps at most one row
 * open at a time.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.RecordPlayResult;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.ui.ask_record.RecordModel;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.swipelistview.SwipeItemView;

import java.io.File;
import java.util.List;

/**
 * 录音列表
 */
public class RecordAdapter extends BaseAdapter {
	private List<RecordModel> recordList;
	private Context mContext;
	private LayoutInflater mInflater;
	private SwipeItemView mLastSlideViewWithStatusOn;
	private RecordPlayResult playResult;
	/**
	 * Path of the record marked as playing; it is set only in the constructor.
	 */
	private String playitem;
    /**
     * Kept in a field so the confirm callback can dismiss the dialog it belongs to. Each delete
     * tap replaces it.
     */
    Prompt prompt;

	public RecordAdapter(Context context, List<RecordModel> recordList,
			RecordPlayResult playResult,String playitem) {
		this.mContext = context;
		this.recordList = recordList;
		this.playResult = playResult;
		this.playitem = playitem;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int i) {
		return recordList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		SwipeItemView slideView = (SwipeItemView) convertView;
		final ViewHolder holder;
		if (slideView == null) {
			View view = mInflater.inflate(R.layout.list_item_ask_record, null, false);
			slideView = new SwipeItemView(mContext);
			slideView.setContentView(view);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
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
		// The file name must contain '_': the part after the first '_' becomes the title, and that
		// part cut at its first '.' goes to getData. With no '_', name[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] name = recordList.get(position).getName().split("_");
		holder.tvName.setText(name[1]);
		holder.tvData.setText(getData(name[1].split("\\.")[0]));

		// Only the row whose path equals playitem gets the playing icon. An empty or null playitem
		// leaves every row on the play icon.
		if (!TextUtils.isEmpty(playitem) && playitem.equals(recordList.get(position).getPath())) { // 播放
			holder.ivPlay.setImageResource(R.drawable.ic_record_playing);
		} else {
			holder.ivPlay.setImageResource(R.drawable.ic_record_play);
		}
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (playResult != null) {
					// Code 0 with the record path asks the callback to play that record.
					playResult.Result(0,recordList.get(position).getPath());
				}
			}
		});
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该用户无操作权限!");
                    return;
                }
                prompt = new Prompt(mContext, "是否删除录音!", new DeletePromptResult() {
                    @Override
                    public void result(boolean isDetermine) {
                        prompt.dismiss();
                        if (isDetermine) {
                            // On confirmation, the file on disk is deleted first if it exists,
                            // then the database entry, then the list item. notifyDataSetChanged
                            // rebinds the rows so their listeners pick up the shifted positions.
                            File file = new File(recordList.get(position).getPath());
                            if (file.exists()) file.delete();

                            detele(recordList.get(position));
                            recordList.remove(position);
                            RecordAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                prompt.showAtLocation(holder.deleteHolder, Gravity.CENTER, 0, 0);
            }
		});
		return slideView;
	}

	/**
	 * Saves the given model's changes through the RecordBeanDao instance for this context.
	 */
	public void updataDataBase(RecordModel recordModel){
		RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(mContext);
		recordBeanDao.updataRecordDBBean(recordModel);
	}

	/**
	 * Removes the model's database entry through RecordBeanDao. The caller removes the file and
	 * the list item itself.
	 */
	public void detele(RecordModel model) {
		RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(mContext);
		recordBeanDao.deleteContact(model);
	}

	/**
	 * Inserts from the highest index down, so earlier insertions don't move later ones. For
	 * example, "12345678901234" becomes "1234年56月78日 90:12:34". An input shorter than 12
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String getData(String time) {
		StringBuilder sb = new StringBuilder(time);
		sb.insert(12, ":");
		sb.insert(10, ":");
		sb.insert(8, "日 ");
		sb.insert(6, "月");
		sb.insert(4, "年");
		return sb.toString();
	}

	/**
	 * Caches the row's views once per SwipeItemView. deleteHolder is the view with id holder,
	 * found anywhere under that SwipeItemView.
	 */
	private static class ViewHolder {
		private TextView tvName;
		private TextView tvData;
		private ImageView ivPlay;
		public ViewGroup deleteHolder;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.ask_record_tvName);
			tvData = (TextView) view.findViewById(R.id.ask_record_tvData);
			ivPlay = (ImageView) view.findViewById(R.id.ask_record_ivPlay);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
}
