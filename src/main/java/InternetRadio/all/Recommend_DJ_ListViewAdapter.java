/*
 * Adapts a list of contents into square grid cells whose side is 93% of the screen width divided
 * by HorItemCount. A content position of -100 or -101 picks a placeholder cell inflated from
 * bottom_item, and any other content shows a background image, an optional corner image and two
 * text lines. Tapping the image runs that content's action list. setShowImage switches image
 * loading, and hiding images redraws only after a one-second delay through the handler.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Content;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 适配器：DJ
 * 
 */

public class Recommend_DJ_ListViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Replaced by the constructor's list, so the caller and the adapter share one list.
	 */
	private ArrayList<Content> listData = new ArrayList<Content>();
	private int HorItemCount = 3;
	private Context mContext;
	private boolean mShowImage = true;
	private final int MsgWhatShowImage = 1;
	/**
	 * A delayed message from setShowImage(false) arrives here and redraws every cell without
	 * images.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MsgWhatShowImage) {
				Recommend_DJ_ListViewAdapter.this.notifyDataSetChanged();
			}
		}
	};

	public Recommend_DJ_ListViewAdapter(Context context,
			ArrayList<Content> listdata, int HorItemCount) {
		mContext = context;
		listData = listdata;
		this.HorItemCount = HorItemCount;
	}

	/**
	 * Pending redraws are removed first, so quick toggles leave at most one. Turning images on
	 * redraws at once; turning them off redraws after 1000 ms, and cells then clear their bitmaps.
	 */
	public void setShowImage(boolean isshow) {
		mShowImage = isshow;
		if (mHandler != null) {
			mHandler.removeMessages(MsgWhatShowImage);
		}
		if (isshow) {
			notifyDataSetChanged();
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MsgWhatShowImage, 1000);
			}
		}
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns the position itself, not the content.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams layoutParams;
		// Square side: with a 720 px screen and 3 per row, 720*93/100 = 669, and 669/3 = 223 px.
		layoutParams = new AbsListView.LayoutParams(
				(CommUtils.getScreenWidth() * 93 / 100) / HorItemCount,
				(CommUtils.getScreenWidth() * 93 / 100) / HorItemCount);
		// Each branch reuses a recycled view only if its tag is that branch's holder type; a view
		// of another type is replaced by a new inflation.
		if (listData.get(position).position == -100) {
			TempHolder holder = null;
			if (convertView != null) {
				Object tag = convertView.getTag();
				if ((tag != null)
						&& ((tag instanceof TempHolder))) {
					holder = (TempHolder) tag;
				}
			}

			if (holder == null) {
				holder = new TempHolder();
				convertView = View.inflate(mContext,
						R.layout.bottom_item, null);
				convertView.setTag(holder);
			}
			// This placeholder keeps the cell width but has a fixed height of 45 dp.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					(CommUtils.getScreenWidth() * 93 / 100) / HorItemCount, CommUtils.dip2px(mContext, 45)));
		}else if(listData.get(position).position == -101){
			TempHolder1 holder = null;
			if (convertView != null) {
				Object tag = convertView.getTag();
				if ((tag != null)
						&& ((tag instanceof TempHolder1))) {
					holder = (TempHolder1) tag;
				}
			}

			if (holder == null) {
				holder = new TempHolder1();
				convertView = View.inflate(mContext,
						R.layout.bottom_item, null);
				convertView.setTag(holder);
				holder.pager = (RelativeLayout) convertView.findViewById(R.id.pager);
			}
			convertView.setLayoutParams(layoutParams);
			// A listener that does nothing makes the pager clickable while giving taps no action.
			holder.pager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else {
			ContentViewHolder holder = null;
			if (convertView != null) {
				Object tag = convertView.getTag();
				if ((tag != null)
						&& ((tag instanceof ContentViewHolder))) {
					holder = (ContentViewHolder) tag;
				}
			}
			if (holder == null) {
				holder = new ContentViewHolder();
				convertView = View.inflate(mContext,
						R.layout.rec_list_item_1_3, null);
				// Layout params are set only when a view is first inflated, so recycled cells keep
				// their size.
				convertView.setLayoutParams(layoutParams);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.kingImage1 = (ImageView) convertView
						.findViewById(R.id.kingImage1);
				holder.djName1 = (TextView) convertView
						.findViewById(R.id.dj_image_item_title);
				holder.djDetail1 = (TextView) convertView
						.findViewById(R.id.dj_image_item_subtitle);
				convertView.setTag(holder);
			}
			// 图片
			if (mShowImage) {
				CommUtils.SetImage(holder.image1, listData.get(position).background.pic_url,
						(CommUtils.getScreenWidth() * 93 / 100) / HorItemCount,
						(CommUtils.getScreenWidth() * 93 / 100) / HorItemCount);
			}else{
				holder.image1.setImageBitmap(null);
			}

			// An empty corner URL hides the corner image with INVISIBLE, so the layout keeps its
			// space.
			if (listData.get(position).corner_ne.pic_url.equals("")) {
				holder.kingImage1.setVisibility(View.INVISIBLE);
			} else {
				holder.kingImage1.setVisibility(View.VISIBLE);
				if (mShowImage) {
					CommUtils.SetImage(holder.kingImage1, listData.get(position).corner_ne.pic_url);
				}else{
					holder.kingImage1.setImageBitmap(null);
				}
			}
			// 文字
			if (!SolteTroApplication.getScreenOrientation()) {
				// Larger text sizes apply only when the orientation flag is false.
				holder.djName1.setTextSize(16);
				holder.djDetail1.setTextSize(12);
			}
			setText(holder.djName1, listData.get(position).title.text);
			setText(holder.djDetail1, listData.get(position).subtitle1.text);
			// The action list is stored as the image's tag and read back in onClick.
			holder.image1.setTag(listData.get(position).background.actionList);
			holder.image1.setOnClickListener(this);
		}
		return convertView;
	}

	// 按钮点击
	@Override
	public void onClick(View v) {
		LogUtils.DebugLog("DJ:click");
		// A view without a tag is ignored; otherwise its tag is cast to the action list that
		// getView stored.
		if (v.getTag() != null) {
			ArrayList<Action> actionList = (ArrayList<Action>) v.getTag();
			Action.actionOnClick(actionList, mContext);
		}

	}

	private class ContentViewHolder {
		ImageView image1;
		ImageView kingImage1;
		TextView djName1;
		TextView djDetail1;
	}

	/**
	 * An empty string hides the text view entirely with GONE, so it takes no space.
	 */
	private void setText(TextView textView, String str) {
		if (!str.equals("")) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holders for the placeholder types mostly mark which kind of view a recycled cell is.
	 */
	private class TempHolder {
		RelativeLayout pager;
	}
	private class TempHolder1 {
		RelativeLayout pager;
	}
}
