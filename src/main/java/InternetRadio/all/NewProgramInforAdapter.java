/*
 * Binds a list of on-demand programs to rows. Each row shows an index, name, duration, size and
 * upload day, plus a control strip that at most one row shows at a time. The list arrives through
 * setAodListData, and getView reads it on every draw. The shared showIndex field records the
 * expanded row; tapping the detail button or long-pressing the play button toggles it and redraws.
 * Per-row data travels on view tags, so a recycled view acts on the row it currently shows. Share,
 * comment and download act on the tagged program, and play opens the player on the whole list at
 * that row.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 更多节目列表适配器
 */
public class NewProgramInforAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Position whose control strip is visible; -1 means none, so only one row can be expanded at
     * once.
     */
    private int showIndex = -1;

    private Context mContext;
    public static final int DJ_Intro = 0;
    public static final int DJ_Pro = 1;
    public static final int DJ_His = 2;
    /**
     * Backing data; it stays null until setAodListData is called, and getCount reports zero
     * meanwhile.
     */
    private AodListData aodListData;


    public NewProgramInforAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null holder or a null inner list both count as empty, giving zero rows.
        if (aodListData != null) {
            if (aodListData.mList != null) {
                return aodListData.mList.size();
            }
        }


        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the program object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the program for this row directly from the list; getCount keeps position within
        // its size.
        final AodData data = (AodData) aodListData.mList.get(position);

        HisHolder hisholder = null;
        // A recycled view is reused only when its tag holds a HisHolder; anything else is replaced
        // by a freshly inflated row.
        if (convertView != null) {
            Object object = convertView.getTag();
            if (object != null && object instanceof HisHolder) {
                hisholder = (HisHolder) object;
            }
        }

        if (hisholder == null) {
            hisholder = new HisHolder();
            convertView = View.inflate(mContext, R.layout.dj_info_his_item, null);
            hisholder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            hisholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hisholder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
            hisholder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            hisholder.tv_uptime = (TextView) convertView.findViewById(R.id.tv_uptime);
            hisholder.iv_play = (Button) convertView.findViewById(R.id.click_item);
            hisholder.iv_detail = (ImageButton) convertView.findViewById(R.id.playImage);

            hisholder.controlLayout = (RelativeLayout) convertView.findViewById(R.id.controlLayout);
            hisholder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
            hisholder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
            hisholder.loadLayout = (LinearLayout) convertView.findViewById(R.id.loadLayout);

            // Stores the holder on the view so later binds skip the findViewById lookups.
            convertView.setTag(hisholder);
        }
        // Recomputed on every bind because a recycled view may still carry the visibility of the
        // row it showed before.
        if (showIndex == position) {
            hisholder.controlLayout.setVisibility(View.VISIBLE);
        } else {
            hisholder.controlLayout.setVisibility(View.GONE);
        }

        // Displays a 1-based index, so position 0 shows "1".
        hisholder.tv_index.setText(Integer.toString(position + 1));
        hisholder.tv_name.setText(data.name);
        hisholder.tv_length.setText(data.duration);
        hisholder.tv_date.setText(data.size);
        hisholder.tv_uptime.setText(getDate(data.played_time));

        // Tags are rewritten on each bind so the click handlers below read the program of the
        // current row, not one from an earlier use of the view.
        hisholder.commentLayout.setTag(data);
        hisholder.shareLayout.setTag(data);
        hisholder.loadLayout.setTag(data);
        hisholder.iv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the expanded row again collapses it; tapping another row moves the strip
                // there, and notifyDataSetChanged redraws all rows so the old strip hides.
                if (showIndex == position) {
                    showIndex = -1;
                    notifyDataSetChanged();
                } else {
                    showIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
        hisholder.iv_play.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showIndex == position) {
                    showIndex = -1;
                    notifyDataSetChanged();
                } else {
                    showIndex = position;
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        hisholder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AodData data = (AodData) v.getTag();
                if (data != null) {
                    CommUtils.onClickShare(mContext, data.name);
                }
            }
        });

        hisholder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AodData data = (AodData) v.getTag();
                if (data != null) {
                    data.onClick(mContext);
                }
            }
        });

        hisholder.loadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading requires a logged-in user; otherwise a login dialog is shown and
                // nothing is queued.
                if (!UserManager.getInstance().isLogin()) {
                    CommUtils.LoginDialog(mContext, mContext.getString(R.string.send_comment_no_login));
                    return;
                }
                AodData data = (AodData) v.getTag();
                if (data != null) {
                    DownloadManager.getInstance().add(data, mContext);
                }
            }
        });
        // The position is stored as text; for the fourth row the tag is "3", which convert2int
        // turns back into 3 when play is tapped.
        hisholder.iv_play.setTag(Integer.toString(position));
        hisholder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag != null) {
                    // Passes the whole list with the index so the player starts at the tapped
                    // program.
                    ActivityUtils.startPlayActivity(mContext, aodListData, CommUtils.convert2int(tag));
                }
            }
        });
        // The context must be a BaseSecondFragmentActivity, which receives touch events on the
        // play button; any other context makes this cast throw.
        hisholder.iv_play.setOnTouchListener((BaseSecondFragmentActivity) mContext);
        return convertView;
    }

    private class HisHolder {
        public TextView tv_index;
        public TextView tv_name;
        public TextView tv_length;
        public TextView tv_date;
        public TextView tv_uptime;
        public Button iv_play;
        public ImageButton iv_detail;

        public RelativeLayout controlLayout;
        public LinearLayout shareLayout;
        public LinearLayout commentLayout;
        public LinearLayout loadLayout;
    }

    /**
     * Only replaces the reference; notifyDataSetChanged must be called afterwards for the list to
     * redraw.
     */
    public void setAodListData(AodListData aodListData) {
        this.aodListData = aodListData;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reduces a "yyyy-MM-dd HH:mm:ss" timestamp to its "yyyy-MM-dd" part; input that fails to
     * parse logs the stack trace and yields an empty string.
     */
    private String getDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = "";
        try {

            Date date = sdf.parse(str);
            dateString = sdf1.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;

    }
}
