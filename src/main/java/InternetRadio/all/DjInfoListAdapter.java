/*
 * Feeds a list view for one DJ in one of three modes chosen by setType: a single intro row, one
 * row per scheduled program, or one row per past on-demand recording. Callers supply data through
 * setIntro, setProgram and setAodListData. getCount and getView both branch on the current type,
 * so the type and the data for it must be set before the list asks for rows. Program rows read and
 * change alarm bookings through AddedTimer. History rows share one expanded index, showIndex, that
 * shows an action bar under at most one row and redraws the list when it changes.
 */
package InternetRadio.all;

import InternetRadio.all.alarm.AddedTimer;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DjInfoListAdapter extends BaseAdapter implements OnClickListener{
	/**
	 * Row modes for setType; getCount and getView send any value other than DJ_Intro and DJ_Pro to
	 * the history branch.
	 */
	public final static int DJ_Intro = 0;
	public final static int DJ_Pro = 1;	
	public final static int DJ_His = 2;	

	/**
	 * Current mode; it starts as DJ_Intro, so an adapter that never gets setType shows one intro
	 * row, blank until setIntro is called.
	 */
	private int type = 0;
	private String intro = "";
	private ArrayList<ProgramData> program;
	private AodListData aodListData;
	
	private Context mContext;
	
	/**
	 * Position of the history row whose control layout is shown, or -1 for none; setAodListData
	 * resets it so a new list starts collapsed.
	 */
	private int showIndex = -1;
	
	public DjInfoListAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// Intro mode always has one row; program and history modes have zero rows until their list
		// is set, so getView is never asked for a row of a null list.
		int result = 1;
		if (type == DJ_Intro) {
			result = 1;
		} else if (type == DJ_Pro) {
			result = 0;
			if (program != null) {
				result = program.size();
			}
		} else {
			result = 0;
			if (aodListData != null
        	&& aodListData.mList != null) {
				result = aodListData.mList.size();
			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ProgramData prog;
        final AodData hisPro;
        switch (type) {
		case DJ_Intro:
			IntroHolder iHolder = null;
			// A recycled view may come from another mode after setType changed, so its tag is
			// checked for this mode's holder class; any other view is dropped and a fresh layout
			// is inflated.
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag == null || !(tag instanceof IntroHolder)) {
					convertView = null;
				} else {
					iHolder = (IntroHolder) tag;
				}
			}
			if (iHolder == null) {
				iHolder = new IntroHolder();
				convertView = View.inflate(mContext, R.layout.dj_info_intro_item, null);
                iHolder.intro = (TextView)convertView.findViewById(R.id.intro);
				convertView.setTag(iHolder);
			}
			iHolder.intro.setText(intro);
			break;
		case DJ_Pro:
			// The final reference is captured by the listeners set below, so each listener acts on
			// the program bound in this call, not on whatever program the recycled view showed
			// before.
			prog = program.get(position);
			ProHolder proHolder = null;
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag == null || !(tag instanceof ProHolder)) {
					convertView = null;
				} else {
					proHolder = (ProHolder) tag;
				}
			}
			if (proHolder == null) {
				proHolder = new ProHolder();
				convertView = View.inflate(mContext, R.layout.dj_info_pro_item, null);
                proHolder.program_order = (Button)convertView.findViewById(R.id.program_order);
                proHolder.radio_name = (TextView)convertView.findViewById(R.id.radio_name);
                proHolder.program_name = (TextView)convertView.findViewById(R.id.program_name);
                proHolder.toDetail = (RelativeLayout)convertView.findViewById(R.id.toDetail);
                
				convertView.setTag(proHolder);
			}
			
			proHolder.radio_name.setText(prog.radio.name);
            // The order background is reset on every bind because a recycled row may still carry
            // the live background set further down.
            proHolder.program_order.setBackgroundResource(R.drawable.dj_pro_order_back);
            // With an empty start time only the name is shown; otherwise the row reads start_time,
            // a hyphen, end_time, a full-width space, then the name.
            if (prog.start_time.length() <= 0) {
                proHolder.program_name.setText(prog.name);
            }else{
            	proHolder.program_name.setText(prog.start_time + "-" + prog.end_time + "　" + prog.name);
            }
            
            // The button's tag records its state as order, noorder or play, and the click listener
            // below reads that tag instead of checking the alarms again.
            if (isOrder(prog)) {
            	proHolder.program_order.setText("已预约");
            	proHolder.program_order.setTag("order");
            } else {
            	proHolder.program_order.setText("预　约");
            	proHolder.program_order.setTag("noorder");
            }
            
            // This check runs after the booking label so that a program airing now replaces both
            // the booked and unbooked labels with the live button; a time that fails to parse is
            // logged and the booking label stays.
            try {
                if (CommUtils.isCurrentTimeBetween(
                		prog.getNextProgramPlayTimeData().start_time, prog.getNextProgramPlayTimeData().end_time)) {
                	proHolder.program_order.setBackgroundResource(R.drawable.dj_pro_play_back);
                	proHolder.program_order.setText("进直播");
                	proHolder.program_order.setTag("play");
                }
            } catch (ParseException e){
            	LogUtils.PST(e);
            }
            proHolder.toDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					prog.onClick(mContext);
				}
			});
            
            // 设置预约/取消预约/播放的点击事件
            proHolder.program_order.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					Button btn = (Button) v;
					// 预约
					if (tag.equals("order") || tag.equals("noorder")) {
						// A result of -1 or 1 shows the button as booked and any other result
						// shows it as unbooked; label and tag change in place without redrawing
						// the list.
						int result = AddedTimer.Add(mContext, prog);
						if(result == -1 || result == 1){
							btn.setText("已预约");
							btn.setTag("order");
						} else {
							btn.setText("预　约");
							btn.setTag("noorder");
						}
					}
					// 进直播
					else if (tag.equals("play")) {
						// Opens the player on a list built from the program's station, starting at
						// index 0.
						ActivityUtils.startPlayActivity(mContext, RadioListData.createListData(prog.radio), 0);
					}
				}
			});
			break;
		case DJ_His:
		default:
			// The cast requires every entry of mList to be an AodData.
			hisPro = (AodData) aodListData.mList.get(position);

			HisHolder hisHolder = null;
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag == null || !(tag instanceof HisHolder)) {
					convertView = null;
				} else {
					hisHolder = (HisHolder) tag;
				}
			}
			if (hisHolder == null) {
				hisHolder = new HisHolder();
				convertView = View.inflate(mContext, R.layout.dj_info_his_item, null);
                hisHolder.tv_index = (TextView)convertView.findViewById(R.id.tv_index);
                hisHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                hisHolder.tv_length = (TextView)convertView.findViewById(R.id.tv_length);
                hisHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
                hisHolder.tv_uptime = (TextView)convertView.findViewById(R.id.tv_uptime);
                hisHolder.iv_play = (Button)convertView.findViewById(R.id.click_item);
                hisHolder.iv_detail = (ImageButton) convertView.findViewById(R.id.playImage);
                hisHolder.controlLayout = (RelativeLayout)convertView.findViewById(R.id.controlLayout);
                hisHolder.shareLayout = (LinearLayout)convertView.findViewById(R.id.shareLayout);
                hisHolder.commentLayout = (LinearLayout)convertView.findViewById(R.id.commentLayout);
                hisHolder.loadLayout = (LinearLayout)convertView.findViewById(R.id.loadLayout);
				convertView.setTag(hisHolder);
			}
			
			// Only the row matching showIndex shows its control layout and every other row hides
			// it, which also clears the expanded state left on a recycled view.
			if (showIndex == position) {
				hisHolder.controlLayout.setVisibility(View.VISIBLE);
			} else {
				hisHolder.controlLayout.setVisibility(View.GONE);
			}
			// Numbering is one-based: position 0 shows 1.
			hisHolder.tv_index.setText(Integer.toString(position + 1));
			hisHolder.tv_name.setText(hisPro.name);
			hisHolder.tv_length.setText(hisPro.duration);
			// played_time is cut to its date part by getDate; an unparsable value shows as empty
			// text.
			hisHolder.tv_uptime.setText(getDate(hisPro.played_time));
			
			// The share, comment and download layouts carry the recording as their tag, so their
			// listeners read the data from the clicked view.
			hisHolder.commentLayout.setTag(hisPro);
			hisHolder.shareLayout.setTag(hisPro);
			hisHolder.loadLayout.setTag(hisPro);
			// Tapping the detail button and long-pressing the play button both toggle this row:
			// the expanded position collapses to -1, any other position takes over the bar, and
			// notifyDataSetChanged rebinds all rows so the previous one hides.
			hisHolder.iv_detail.setOnClickListener(new OnClickListener() {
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
		    hisHolder.iv_play.setOnLongClickListener(new Button.OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					if (showIndex == position) {
						showIndex = -1;
						notifyDataSetChanged();
					}else{
						showIndex = position;
						notifyDataSetChanged();
					}	
					// Returning true consumes the long press, so the play button's click listener
					// does not also fire.
					return true;
				}
			});
		    hisHolder.shareLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					AodData data = (AodData)v.getTag();
					if (data != null) {
						CommUtils.onClickShare(mContext, data.name);
					}				
				}
			});
		    hisHolder.commentLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					AodData data = (AodData)v.getTag();
					if (data != null) {
						data.onClick(mContext);
					}				
				}
			});
		    hisHolder.loadLayout.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {	
					// Downloading requires a login; without one a login dialog is shown and
					// nothing is queued.
					if (!UserManager.getInstance().isLogin()) {
						CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login));
					}else{
						AodData data = (AodData)v.getTag();
						if (data != null) {
							DownloadManager.getInstance().add(data,mContext);
					    }	
					}	
				}
			});
		    
		   
		    // The position is stored as a string tag and parsed back on click, so playback starts
		    // at this row's index within the whole aodListData.
		    hisHolder.iv_play.setTag(Integer.toString(position));
		    hisHolder.iv_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {						
					String index = (String) v.getTag();
					if(index != null){						
						ActivityUtils.startPlayActivity(mContext, aodListData, CommUtils.convert2int(index));
					}
				}
		    });
		    // The context is cast to BaseSecondFragmentActivity to serve as the touch listener, so
		    // in history mode the adapter must be created with such an activity.
		    hisHolder.iv_play.setOnTouchListener((BaseSecondFragmentActivity)mContext);
			break;		
		}
        
		return convertView;
	}
	
	/**
	 * Each holder caches the child views of one row layout, and its class also tells getView which
	 * layout a recycled view holds.
	 */
	private class IntroHolder {
		TextView intro;
	}
	private class ProHolder {
		Button program_order;
        TextView radio_name;
        TextView program_name;
        RelativeLayout toDetail;
	}
	private class HisHolder {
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
	/**
	 * Changes only the mode; the caller must also set the matching data and notify the list for
	 * the change to show.
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Stores the caller's list by reference, so later changes to it show up on the next redraw.
	 */
	public void setProgram(ArrayList<ProgramData> program) {
		this.program = program;
	}
	public void setAodListData(AodListData aodListData) {
		this.aodListData = aodListData;
		showIndex = -1;
	}
	/**
	 * A null or empty intro is replaced by a fixed placeholder text, so the intro row is never
	 * blank.
	 */
	public void setIntro(String intro) {
		this.intro = intro;
		if (TextUtils.isEmpty(intro)) {
			this.intro = "此DJ没有简介";
		}
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and formats it back as "yyyy-MM-dd", keeping only
	 * the date; a null or unparsable value is caught and yields an empty string.
	 */
	private String getDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		String result = "";
		try {
			d = sdf.parse(date);
			result = sdf1.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Does nothing; each row's views get their own listeners in getView.
	 */
	@Override
	public void onClick(View v) {
	}
	
    /**
     * Only an alarm check result of 2 counts as booked; -1, 1 and any other value count as not
     * booked.
     */
    private boolean isOrder(ProgramData program) {
    	boolean result = false;
    	// The alarm is looked up by station id and the next play's start time.
    	int order = AddedTimer.checkAlarm(mContext, program.radio.id, program.getNextProgramPlayTimeData().start_time);
    	if (order == -1 || order == 1) {
    		// 没有预约
        }
        else if (order == 2) {
        	result = true;
        }
    	return result;
    }
}
