/*
 * Supplies a sticky-header list of an album's chapters in one of two modes chosen by setShowGrid.
 * In list mode, each row is one ChaptersData with a control bar for share, comment and download.
 * Only the row at showIndex has its bar open. In grid mode, each row packs five episode numbers,
 * so rows are the item count divided by five, rounded up. A play button or grid cell starts
 * playback of mData at that item's index, carried as a string tag. One header covers the whole
 * list.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

public class AlbumInfoListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, View.OnClickListener
{
	/**
	 * Returned by getSections; every position maps to section 0.
	 */
	private static final String[] sectionTitles = {"专辑点播"};
	private AlbumChaptersListData mData;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Position of the row whose control bar is open, or -1 when none is open.
	 */
	private int showIndex = -1;
	/**
	 * Fixed at 5, matching the five text views of ViewHolder1 and the five initText calls per row.
	 */
	private int mColumns = 5;
	/**
	 * Changes how getCount and getView read position; setShowGrid itself does not notify the list.
	 */
	private boolean ShowGrid = false;

	public AlbumInfoListAdapter(Context context, AlbumChaptersListData data)
	{
		this.context = context;
		mData = data;
		showIndex = -1;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// Example: 12 chapters in grid mode give ceil(12 / 5) = 3 rows; list mode gives 12. A null
		// mData gives 0.
		return mData != null ? (ShowGrid ? (int) Math.ceil((double) mData.mList.size() / (double) mColumns) : mData.mList.size()) : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Indexes mList directly, so in grid mode position is a row number, not an item index.
		return mData.mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	
	@Override
	public View getView(final int position, View cv, ViewGroup parent)
	{
		if (!ShowGrid)
		{
			final ChaptersData chapter = (ChaptersData) mData.mList.get(position);
			ViewHolder holder = null;
			// A recycled view is reused only if its tag is a ViewHolder, so a view tagged
			// ViewHolder1 from grid mode is replaced by a fresh list row.
			if (cv != null)
			{
				Object object = cv.getTag();
				if (object != null)
				{
					if (object instanceof ViewHolder)
					{
						holder = (ViewHolder) object;
					}
				}
			}

			if (holder == null)
			{
				holder = new ViewHolder();
				cv = inflater.inflate(R.layout.history_program_item, parent, false);
				holder.tv_index = (TextView) cv.findViewById(R.id.tv_index);
				holder.tv_name = (TextView) cv.findViewById(R.id.tv_name);
				holder.tv_length = (TextView) cv.findViewById(R.id.tv_length);
				holder.tv_date = (TextView) cv.findViewById(R.id.tv_date);
				holder.tv_uptime = (TextView) cv.findViewById(R.id.tv_uptime);
				holder.iv_play = (Button) cv.findViewById(R.id.click_item);
				holder.iv_detail = (ImageButton) cv.findViewById(R.id.playImage);
				holder.controlLayout = (RelativeLayout) cv.findViewById(R.id.controlLayout);
				holder.shareLayout = (LinearLayout) cv.findViewById(R.id.shareLayout);
				holder.commentLayout = (LinearLayout) cv.findViewById(R.id.commentLayout);
				holder.loadLayout = (LinearLayout) cv.findViewById(R.id.loadLayout);
				cv.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) cv.getTag();
			}

			// Only the row matching showIndex shows its control bar; all others collapse on every
			// redraw.
			if (showIndex == position)
			{
				holder.controlLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.controlLayout.setVisibility(View.GONE);
			}

			// Shown as 1-based; position 0 displays "1".
			holder.tv_index.setText(Integer.toString(position + 1));
			holder.tv_name.setText(chapter.name);
			holder.tv_length.setText(chapter.duration);
			holder.tv_date.setText(chapter.size);
			holder.tv_uptime.setText(chapter.played_time);
			// The chapter is stored as a tag so the share, comment and download listeners read it
			// back from the clicked view.
			holder.commentLayout.setTag(chapter);
			holder.shareLayout.setTag(chapter);
			holder.loadLayout.setTag(chapter);

			// Toggles the bar: tapping the open row closes it, and tapping another row moves the
			// single open bar there. notifyDataSetChanged redraws every row.
			holder.iv_detail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (showIndex == position)
					{
						showIndex = -1;
						notifyDataSetChanged();
					}
					else
					{
						showIndex = position;
						notifyDataSetChanged();
					}
				}
			});

			// Same toggle as the detail button; returning true consumes the long press.
			holder.iv_play.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if (showIndex == position)
					{
						showIndex = -1;
						notifyDataSetChanged();
					}
					else
					{
						showIndex = position;
						notifyDataSetChanged();
					}

					return true;
				}
			});

			holder.shareLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ChaptersData data = (ChaptersData) v.getTag();
					if (data != null)
					{
						CommUtils.onClickShare(context, data.name);
					}
				}
			});

			holder.commentLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ChaptersData data = (ChaptersData) v.getTag();
					if (data != null)
					{
						data.onClick(context);
					}
				}
			});

			holder.loadLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Downloading requires a login; otherwise a login dialog is shown and nothing
					// is queued.
					if (!UserManager.getInstance().isLogin())
					{
						CommUtils.LoginDialog(context, context.getString(R.string.send_comment_no_login));
					}
					else
					{
						ChaptersData data = (ChaptersData) v.getTag();
						if (data != null)
						{
							DownloadManager.getInstance().add(data, context);
						}
					}
				}
			});

			// The position is kept as a string and turned back into an int by
			// CommUtils.convert2int when clicked.
			holder.iv_play.setTag(Integer.toString(position));
			holder.iv_play.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String index = (String) v.getTag();
					if (index != null)
					{
						ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
					}

				}
			});
			
			// The context must be a BaseSecondFragmentActivity, or this cast throws
			// ClassCastException.
			holder.iv_play.setOnTouchListener((BaseSecondFragmentActivity)context);
		}
		else
		{
			ViewHolder1 holder = null;
			if (cv != null)
			{
				Object object = cv.getTag();
				if (object != null)
				{
					if (object instanceof ViewHolder1)
					{
						holder = (ViewHolder1) object;
					}
				}
			}

			if (holder == null)
			{
				holder = new ViewHolder1();
				cv = inflater.inflate(R.layout.fake_grid_item, parent, false);
				holder.item1_text = (TextView) cv.findViewById(R.id.item1_text);
				holder.item2_text = (TextView) cv.findViewById(R.id.item2_text);
				holder.item3_text = (TextView) cv.findViewById(R.id.item3_text);
				holder.item4_text = (TextView) cv.findViewById(R.id.item4_text);
				holder.item5_text = (TextView) cv.findViewById(R.id.item5_text);

				cv.setTag(holder);
			}
			else
			{
				holder = (ViewHolder1) cv.getTag();
			}

			// Row r covers items 5r to 5r+4; for example, row 2 covers indexes 10 to 14.
			initText(holder.item1_text, mColumns * position);
			initText(holder.item2_text, mColumns * position + 1);
			initText(holder.item3_text, mColumns * position + 2);
			initText(holder.item4_text, mColumns * position + 3);
			initText(holder.item5_text, mColumns * position + 4);
			// All five cells share this adapter's onClick, which reads the index tag set by
			// initText.
			holder.item1_text.setOnClickListener(this);
			holder.item2_text.setOnClickListener(this);
			holder.item3_text.setOnClickListener(this);
			holder.item4_text.setOnClickListener(this);
			holder.item5_text.setOnClickListener(this);
		}

		return cv;
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent)
	{
		// The header is inflated only when none is recycled; getScreenOrientation false selects
		// the landscape layout. A recycled header keeps whichever layout it had.
		if (convertView == null)
		{
			if (!SolteTroApplication.getScreenOrientation())
			{
				convertView = inflater.inflate(R.layout.album_info_header_landspace, parent, false);
			}
			else if (SolteTroApplication.getScreenOrientation())
			{
				convertView = inflater.inflate(R.layout.album_info_header, parent, false);
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// Every position returns header id 0, so a single header spans the whole list.
		return 0;
	}

	@Override
	public int getPositionForSection(int section)
	{
		return 0;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return sectionTitles;
	}

	class ViewHolder
	{
		public TextView tv_index; // 序号
		public TextView tv_name; // 列表节目名称
		public TextView tv_length; // 列表节目时长
		public TextView tv_date; // 列表节目文件大小
		public TextView tv_uptime; // 点播时间
		public ImageButton iv_detail; // 展开/收起操作栏
		public Button iv_play;
		public LinearLayout shareLayout;
		public LinearLayout commentLayout;
		public RelativeLayout controlLayout;
		public LinearLayout loadLayout;
	}

	class ViewHolder1
	{
		public TextView item1_text;
		public TextView item2_text;
		public TextView item3_text;
		public TextView item4_text;
		public TextView item5_text;
	}

	/**
	 * Example with 12 items in row 2: indexes 10 and 11 show "11集" and "12集" with tags "10" and
	 * "11". Indexes 12 to 14 become INVISIBLE, keeping their space so the visible cells stay
	 * aligned.
	 */
	public void initText(TextView tv, int index)
	{
		if (index < mData.mList.size())
		{
			tv.setVisibility(View.VISIBLE);

			tv.setText(index + 1 + "集");
			tv.setTag("" + index);
		}
		else
		{
			tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the 0-based index as a string, so the play screen opens at the matching entry
		// of mData.
		String index = (String) v.getTag();
		if (index != null)
		{
			ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
		}

	}

	public void setShowGrid(boolean showGrid) 
	{
		// The caller must refresh the list afterwards for getCount and getView to switch modes.
		ShowGrid = showGrid;
	}
}
