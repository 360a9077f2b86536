/*
 * Lays out the chapters of an AlbumChaptersListData as rows of five cells labelled with 1-based
 * episode numbers, under a single sticky header. Each visible cell keeps its 0-based chapter index
 * as a string tag. A click reads that tag back and starts playback with the whole data and that
 * index.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

public class AlbumInfoListAdapter_New extends BaseAdapter implements StickyListHeadersAdapter,
		SectionIndexer, View.OnClickListener {
	private AlbumChaptersListData mData;
	private Context context;
	private LayoutInflater inflater;
	private int showIndex = -1;

	private int mColumns = 1;

	private static final String[] sectionTitles = { "专辑点播" };

	public AlbumInfoListAdapter_New(Context context, AlbumChaptersListData mData) {
		this.context = context;
		this.mData = mData;
		showIndex = -1;
		// Five columns, matching the five TextViews in ViewHolder; this overrides the field's
		// initial value of 1.
		mColumns = 5;
		inflater = LayoutInflater.from(context);
	}

	// 各个listview 子项Tag的信息
	class ViewHolder {
		public TextView item1_text;
		public TextView item2_text;
		public TextView item3_text;
		public TextView item4_text;
		public TextView item5_text;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still counts: 12 chapters / 5 = 2.4, giving 3 rows; null
		// data gives 0 rows.
		return mData !=null ? (int) Math.ceil((double) mData.mList.size() / (double) mColumns ):0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the first chapter of the row, not the whole row.
		return mData.mList.get(mColumns * position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		ViewHolder holder;
		if (cv == null) {
			holder = new ViewHolder();
			cv = inflater.inflate(R.layout.fake_grid_item, parent, false);
			holder.item1_text = (TextView) cv.findViewById(R.id.item1_text);
			holder.item2_text = (TextView) cv.findViewById(R.id.item2_text);
			holder.item3_text = (TextView) cv.findViewById(R.id.item3_text);
			holder.item4_text = (TextView) cv.findViewById(R.id.item4_text);
			holder.item5_text = (TextView) cv.findViewById(R.id.item5_text);
			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}
		// Row r covers chapter indices 5r to 5r+4; for example, row 2 covers 10 to 14.
		initText(holder.item1_text, mColumns * position);
		initText(holder.item2_text, mColumns * position + 1);
		initText(holder.item3_text, mColumns * position + 2);
		initText(holder.item4_text, mColumns * position + 3);
		initText(holder.item5_text, mColumns * position + 4);

		// Listeners are set again on every bind, because holders are reused across rows.
		holder.item1_text.setOnClickListener(this);
		holder.item2_text.setOnClickListener(this);
		holder.item3_text.setOnClickListener(this);
		holder.item4_text.setOnClickListener(this);
		holder.item5_text.setOnClickListener(this);

		return cv;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// 横屏时显示专辑点播。
		if (null == convertView) {
			// A false orientation flag selects the landscape header layout and true selects the
			// normal one; a recycled header view is returned unchanged.
			if (!SolteTroApplication.getScreenOrientation()) {
				convertView = inflater.inflate(R.layout.album_info_header_landspace, parent,
						false);
			} else if(SolteTroApplication.getScreenOrientation()) {
				convertView = inflater.inflate(R.layout.album_info_header, parent,
						false);
			}
		}
			return convertView;

	}

	@Override
	public long getHeaderId(int position) {
		// all rows share a single header
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	/**
	 * Indices past the end are made INVISIBLE rather than GONE, so the cells keep their space and
	 * columns stay aligned. With 12 chapters, row 2 shows "11集" and "12集" and hides its last three
	 * cells. Because concatenation runs left to right, index + 1 is added as a number before "集"
	 * is appended.
	 */
	public void initText(TextView tv, int index) {
		if (index < mData.mList.size()) {
			tv.setVisibility(View.VISIBLE);
				tv.setText(index +1 + "集");
			tv.setTag(""+index);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the 0-based index set in initText and is converted back with
		// CommUtils.convert2int.
		String index =  (String) v.getTag();
		if(index!= null){
			ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
		}
	}
}
