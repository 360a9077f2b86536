/*
 * Adapts a DJ's list of past on-demand recordings for a sticky-header list in which every row sits
 * in one section under one header. getView binds each recording into a single row layout and wires
 * buttons to share, comment on, download and play it. A shared showIndex decides which single row
 * shows its action bar. The header layout is chosen by screen orientation, and the section methods
 * answer 0, so fast scrolling sees one section.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

public class DjInfoListAdapter_New extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Set once in the constructor and never replaced; getCount treats null as an empty list.
     */
    private AodListData mData;
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * Expanded row position, or -1 when all rows are collapsed.
     */
    private int showIndex = -1;
    
    /**
     * Single section title, matching header id 0 and section index 0.
     */
    private static final String[] sectionTitles = {"历史节目"};

    public DjInfoListAdapter_New(Context context, AodListData data) {
        this.context = context;
        this.mData = data;
        showIndex = -1;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getHeaderId(int position) {
    	// Every row returns the same header id, so the list draws one header above all rows.
    	return 0;
    }

    public int getCount() {
    	// A null data object gives zero rows; once data is set, its mList must be non-null.
    	return mData != null ? mData.mList.size() : 0;
    }

    public Object getItem(int position) {
        return mData.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View cv, ViewGroup parent) {
    	AodData chapter = (AodData) mData.mList.get(position);
    	final ViewHolder holder;

        // Recycled views are reused without a tag check because this adapter inflates only one row
        // layout.
        if (cv == null) {
            holder = new ViewHolder();
            cv = inflater.inflate(R.layout.history_program_item, parent, false);
            holder.tv_index = (TextView) cv.findViewById(R.id.tv_index);
            holder.tv_name = (TextView) cv.findViewById(R.id.tv_name);
            holder.tv_length = (TextView) cv.findViewById(R.id.tv_length);
            holder.tv_date = (TextView) cv.findViewById(R.id.tv_date);
            holder.tv_uptime = (TextView) cv.findViewById(R.id.tv_uptime);
            holder.iv_play = (Button) cv.findViewById(R.id.click_item);
            holder.iv_detail = (ImageButton) cv.findViewById(R.id.playImage);
            holder.controlLayout = (RelativeLayout)cv.findViewById(R.id.controlLayout);
            holder.shareLayout = (LinearLayout)cv.findViewById(R.id.shareLayout);
            holder.commentLayout = (LinearLayout)cv.findViewById(R.id.commentLayout);
            holder.loadLayout = (LinearLayout)cv.findViewById(R.id.loadLayout);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }
        
        // Visibility is set on every bind so a recycled row never keeps another row's expanded
        // bar.
        if (showIndex == position) {
        	holder.controlLayout.setVisibility(View.VISIBLE);
		} else {
			holder.controlLayout.setVisibility(View.GONE);
		}
        
        holder.tv_index.setText(Integer.toString(position + 1));
        holder.tv_name.setText(chapter.name);
        holder.tv_length.setText(chapter.duration);
        // The date field shows the size value, while the upload-time field is filled and then
        // hidden.
        holder.tv_date.setText(chapter.size);
        holder.tv_uptime.setText(chapter.played_time);      
        holder.tv_uptime.setVisibility(View.GONE);
        holder.commentLayout.setTag(chapter);
        holder.shareLayout.setTag(chapter);
        holder.loadLayout.setTag(chapter);
       
        // Tapping the detail button and long-pressing play share one toggle: the expanded position
        // collapses to -1, any other position takes over the bar, and notifyDataSetChanged redraws
        // so the previous row collapses.
        holder.iv_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showIndex == position) {
					showIndex = -1;
					notifyDataSetChanged();
				}else{
					showIndex = position;
					notifyDataSetChanged();
				}			
			}
		});
        
        holder.iv_play.setOnLongClickListener(new Button.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				if (showIndex == position) {
					showIndex = -1;
					notifyDataSetChanged();
				}else{
					showIndex = position;
					notifyDataSetChanged();
				}	
				// Returning true consumes the long press, so the play click does not also fire.
				return true;
			}
		});
        
        holder.shareLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AodData data = (AodData)v.getTag();
				if (data != null) {
					CommUtils.onClickShare(context, data.name);
				}				
			}
		});
        
        holder.commentLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AodData data = (AodData)v.getTag();
				if (data != null) {
					data.onClick(context);
				}				
			}
		});
        
        holder.loadLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Downloading requires a login; without one a login dialog is shown and nothing is
				// queued.
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(context, context.getString(R.string.send_comment_no_login));
				}else{
					AodData data = (AodData)v.getTag();
					if (data != null) {
						DownloadManager.getInstance().add(data,context);
				    }	
				}				
			}
		});
        
        // The position travels as a string tag and is parsed back on click, so playback starts at
        // this row's index within the whole data list.
        holder.iv_play.setTag(Integer.toString(position));
        holder.iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {						
				String index = (String) v.getTag();
				if(index != null){						
					ActivityUtils.startPlayActivity(context, mData, CommUtils.convert2int(index));
				}
			}
        });
        
        // The context must be a BaseSecondFragmentActivity, because it is cast to one to serve as
        // the touch listener.
        holder.iv_play.setOnTouchListener((BaseSecondFragmentActivity)context);

        return cv;
    }
        
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A header is inflated only when none is recycled: a false orientation flag picks the
        // landscape layout and a true one picks the standard layout.
        if(convertView == null){    
            if (!SolteTroApplication.getScreenOrientation()) {
                convertView = inflater.inflate(R.layout.dj_info_header_landspace, parent, false);
            } else {
            	if (SolteTroApplication.getScreenOrientation()) {
                    convertView = inflater.inflate(R.layout.dj_info_header, parent, false);
				}
            }
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    class ViewHolder {
    	TextView tv_index;
		TextView tv_name;
		TextView tv_length;
		TextView tv_date;
		TextView tv_uptime;
		Button   iv_play;
		ImageButton iv_detail;
		RelativeLayout controlLayout;
		LinearLayout shareLayout;
		LinearLayout commentLayout;
		LinearLayout loadLayout;
    }

}
