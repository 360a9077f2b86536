/*
 * Adapts a list of Content to grid cells that show a DJ image, a sex icon, a title and a name.
 * Each cell's image area is square, with a side of 93% of the screen width divided by the column
 * count. Clicking an image runs the Action list stored in its tag. setShowImage lets callers blank
 * images and schedule a redraw one second later through mHandler.
 */
package InternetRadio.all;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Content;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class StarDJ_Adapter extends BaseAdapter implements View.OnClickListener
{
    private Context mContext;
    private ArrayList<Content> listData = new ArrayList<Content>();
    private int HorItemCount = 2;
    private boolean mShowImage = true;
	private final int MsgWhatShowImage = 1;
	/**
	 * Only MsgWhatShowImage is acted on, and it just redraws the whole list.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MsgWhatShowImage){
				StarDJ_Adapter.this.notifyDataSetChanged();
			}
		}
	};
	
	public StarDJ_Adapter(Context context, ArrayList<Content> listData,
            int HorItemCount)
    {
        super();
        mContext = context;
        this.listData = listData;
        this.HorItemCount = HorItemCount;
    }

	/**
	 * Any pending redraw is removed first, so only the latest call's message can fire. true
	 * redraws at once. false schedules a redraw after 1000 ms, and until then getView sets each
	 * image to null.
	 */
	public void setShowImage(boolean showImage){
		mShowImage = showImage;
		if(mHandler != null){
			mHandler.removeMessages(MsgWhatShowImage);
		}
		if(showImage){
			notifyDataSetChanged();
		}else{
			if(mHandler != null){
				mHandler.sendEmptyMessageDelayed(MsgWhatShowImage, 1 * 1000);
			}
		}
	}
	
    public int getCount()
    {
        return listData.size();
    }

    /**
     * Returns the position itself, not the Content at that position.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Integer math left to right. Example: a 1080-pixel screen gives 1080 * 93 / 100 = 1004.
        // That is 502 with 2 columns and 167 with 6.
        int width = CommUtils.getScreenWidth() * 93 / 100 / HorItemCount;
        ContentViewHolder holder = null;
        // A recycled view is reused only if its tag is a ContentViewHolder. Otherwise a new item
        // is inflated.
        if(convertView != null)
        {
            Object object = convertView.getTag();
            if(null != object && (object instanceof ContentViewHolder))
            {
                holder = (ContentViewHolder)object;
            }
        }
        if(holder == null)
        {
            holder = new ContentViewHolder();
            convertView =  View.inflate(mContext, R.layout.star_dj_list_item, null);
            holder.layout_dj_imageLayout = (RelativeLayout)convertView
                    .findViewById(R.id.layout_dj_imageLayout);
            holder.layout_dj_textLayout = (RelativeLayout)convertView.findViewById(R.id.layout_dj_textLayout);
            // The size is set only when a view is inflated. A recycled view keeps its size, which
            // stays correct because HorItemCount is fixed for this adapter.
            initLayoutParam(holder.layout_dj_imageLayout, width, width);
            holder.image1 = (ImageView)convertView.findViewById(R.id.image1);
            holder.sex  = (ImageView)convertView.findViewById(R.id.sex);
            holder.title = (TextView)convertView.findViewById(R.id.dj_image_item_title);
            holder.dj_name = (TextView)convertView.findViewById(R.id.dj_name);
            convertView.setTag(holder);
        }
        Content data = listData.get(position);
        
		if(mShowImage){
			CommUtils.SetImage(holder.image1, data.background.pic_url, width, width);
        } else {
        	holder.image1.setImageBitmap(null);
        }
        // Any value other than "male" shows the female icon. A null sex throws
        // NullPointerException.
        if (data.sex.equals("male")) {
        	holder.sex.setImageResource(R.drawable.male);
        } else {
        	holder.sex.setImageResource(R.drawable.pro_info_dj_female);
        }
        setText(holder.title, data.title.text);
        setText(holder.dj_name, data.name);
        
        // The tag carries this item's action list for onClick. It is set on every bind, so a
        // recycled view never runs the previous item's actions.
        holder.image1.setTag(data.background.actionList);
        holder.image1.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        LogUtils.DebugLog("DJ:click");
        if(null != v.getTag())
        {
            // An unchecked cast that relies on getView being the only code that sets this view's
            // tag.
            ArrayList<Action> actionList = (ArrayList<Action>)v.getTag();
            Action.actionOnClick(actionList, mContext);
        }
    }

    /**
     * 设置标题
     * @param str
     */
    private void setText(TextView textView, String str)
    {
        if (!str.equals("")) {
        	textView.setVisibility(View.VISIBLE);
        	textView.setText(str);
        } else {
        	textView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 根据要显示的内容调整布局大小
     * @param v
     * @param w
     * @param h
     */
    private void initLayoutParam(View v, int w, int h)
    {
        RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (lp != null) {
            lp.width = w;
            lp.height = h;
            v.setLayoutParams(lp);
        }
    }
    
    /**
     * Caches the item's child views in the convertView tag, so recycled rows skip findViewById.
     */
    private class ContentViewHolder
    {
        RelativeLayout layout_dj_imageLayout;
        ImageView sex;
        RelativeLayout layout_dj_textLayout;
        ImageView image1;
        TextView title;
        TextView dj_name;
    }
}
