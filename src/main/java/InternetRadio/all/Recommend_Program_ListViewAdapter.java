/*
 * Binds a flat list of Content to program rows, with two kinds of filler row chosen by a sentinel
 * in Content.position: -100 gives a bottom row 45 dp tall, and -101 gives a row as tall as the
 * last measured program row. Program rows show three images through loadImage, which honours the
 * mShowImage switch, plus three text lines. Their two buttons run the first action of the
 * background and shortcut action lists. Each row kind has its own tag holder type, and a recycled
 * view is reused only when its tag type matches; otherwise a new view is inflated. setShowImage
 * redraws at once when images turn on and after 1000 ms when they turn off.
 */
package InternetRadio.all;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class Recommend_Program_ListViewAdapter extends BaseAdapter implements View.OnClickListener
{
    private ArrayList<Content> contentList = new ArrayList<Content>();
    
    private Context mContext;
    private boolean                 mShowImage      = true;

    private final int               MsgWhatShowImage = 1;

    public Recommend_Program_ListViewAdapter(Context context,
            ArrayList<Content> contentList)
    {
        mContext = context;
        this.contentList = contentList;
    }

    /**
     * Uses the Looper of the thread that creates the adapter; its only message refreshes the list.
     */
    private Handler                 mHandler        = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MsgWhatShowImage:
                    notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Drops any pending delayed refresh before acting, so turning images back on within the 1000
     * ms delay cancels the blank redraw.
     */
    public void setShowImage(boolean showImage)
    {
        mShowImage = showImage;
        if (mHandler != null)
        {
            mHandler.removeMessages(MsgWhatShowImage);
        }
        if (showImage)
        {
            notifyDataSetChanged();
        } else
        {
            if (mHandler != null)
            {
                mHandler.sendEmptyMessageDelayed(MsgWhatShowImage, 1000);
            }
        }
    }

    @Override
    public int getCount()
    {
        return contentList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the Content.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    // Height of the last program row, reused for the -101 filler row.
    private int height = 45;

    @Override
    public View getView(int position, View convertview, ViewGroup parent)
    {
         // Content.position serves only as a sentinel here: any value other than -100 and -101 is
         // a program row.
         if (contentList.get(position).position != -100 &&
         contentList.get(position).position != -101){
    	ContentViewHolder holder = null;
    	// Any row's view may come back as convertview, so the tag's type decides whether it is
    	// reused.
    	if(convertview!=null){
            Object object = convertview.getTag();
            if(object!=null&&object instanceof ContentViewHolder){
                holder = (ContentViewHolder) object;
            }
        }
         if (holder == null) {
            holder = new ContentViewHolder();

            convertview = LayoutInflater.from(mContext).inflate(
                    R.layout.rec_list_item_1_4, null);

            holder.playImage = (ImageView) convertview
                    .findViewById(R.id.playImage);
            holder.hotImage = (ImageView) convertview
                    .findViewById(R.id.hotImage);
            holder.logo = (ImageView) convertview.findViewById(R.id.logo);
            holder.title = (TextView) convertview.findViewById(R.id.title);
            holder.subtitle1 = (TextView) convertview
                    .findViewById(R.id.subtitle1);
            holder.subtitle2 = (TextView) convertview
                    .findViewById(R.id.subtitle2);

            holder.playLayout = (Button) convertview
                    .findViewById(R.id.click_item);
            holder.detailLayout = (Button) convertview
                    .findViewById(R.id.click_details);
            convertview.setTag(holder);
         }
         // Final so the listeners below capture this row's content. New listeners replace the old
         // ones on every bind, so a recycled row never runs a previous row's action.
         final Content mContent = contentList.get(position);
         loadImage(holder.hotImage, mContent.subtitle1.pic_url);
         loadImage(holder.playImage, mContent.shortcut.pic_url);
         loadImage(holder.logo, mContent.background.pic_url);

         holder.title.setText(mContent.title.text);
         holder.subtitle1.setText(mContent.subtitle1.text);
         holder.subtitle2.setText(mContent.subtitle2.text);

         holder.playLayout.setOnClickListener(new View.OnClickListener()
         {

         @Override
         public void onClick(View v) {
         // An empty action list leaves the button doing nothing.
         if(mContent.background.actionList.size()>0){
         mContent.background.actionList.get(0).onClick(mContext);
         }
         }
         });
         holder.detailLayout.setOnClickListener(new View.OnClickListener()
         {

         @Override
         public void onClick(View v) {
         if(mContent.shortcut.actionList.size()>0){
         mContent.shortcut.actionList.get(0).onClick(mContext);
         }
         }
         });
         // A freshly inflated view has not been laid out yet, so getHeight returns 0 here; only a
         // recycled row yields a real height for the -101 filler.
         height = convertview.getHeight();
    }else if(contentList.get(position).position==-100) {
        TempHolder holder = null;
        if(convertview!=null){
            Object object = convertview.getTag();
            if(object!=null&&object instanceof TempHolder){
                holder = (TempHolder) object;
            }
        }
        if (holder == null) {
        	holder=new TempHolder();
            convertview = View.inflate(mContext, R.layout.bottom_item, null);
            convertview.setTag(holder);
        }
        // Fixed height of 45 dp converted to pixels, with WRAP_CONTENT width.
        convertview.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, CommUtils.dip2px(mContext, 45.0F)));
        
        		}else{
        			// Holder type separate from the -100 filler, because this row needs the pager
        			// reference that the -100 holder never sets.
        			TempHolder1 holder=null;
        			if(convertview!=null){
        	            Object object = convertview.getTag();
        	            if(object!=null&&object instanceof TempHolder1){
        	                holder = (TempHolder1) object;
        	            }
        	        }
        			if (holder == null) {
        	        	holder=new TempHolder1();
        	            convertview = View.inflate(mContext, R.layout.bottom_item, null);
        	            convertview.setTag(holder);
        	            holder.pager = (RelativeLayout) convertview.findViewById(R.id.pager);
        			}
                    // Uses the height of the most recently bound program row, or the field's
                    // initial value if none has been bound.
                    convertview.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT, height));
                    // Setting a listener makes the pager clickable, so taps on it are absorbed and
                    // do nothing.
                    holder.pager.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
						}
            	});
        }
        return convertview;
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * An empty url hides the view; a url shows it again, as a recycled row may have hidden it.
     * With images off the view is visible but shows no bitmap.
     */
    private void loadImage(ImageView imageView, String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            imageView.setVisibility(View.VISIBLE);
            if (mShowImage)
            {
                CommUtils.SetImage(imageView, url);
            } else
            {
                imageView.setImageBitmap(null);
            }
        } else
        {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Views of one program row, looked up once per inflated view.
     */
    private class ContentViewHolder
    {
        ImageView   playImage;
        ImageView   hotImage;
        ImageView   logo;
        TextView    title;
        TextView    subtitle1;
        TextView    subtitle2;

        Button      playLayout;
        Button      detailLayout;
    }
    private class TempHolder {
    	RelativeLayout pager;
    }
    private class TempHolder1 {
    	RelativeLayout pager;
    }
}
