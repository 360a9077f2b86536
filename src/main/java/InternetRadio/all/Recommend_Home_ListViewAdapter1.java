/*
 * Binds a list of rows, each a list of Content, to recommendation views: rows with one content (or
 * none) become plain title rows, and larger rows become tile grids whose layout alternates with
 * the row's position. getView picks the row type, then calls getItemView or getItemViewHor
 * depending on SolteTroApplication.getScreenOrientation(). Both size a newly inflated layout from
 * the screen width, cache its cells in a tag holder and hand each cell to initContentItem.
 * initContentItem fills the text, loads or clears the image and stores the content's action list
 * on the image, which onClick later runs. setShowImage switches image loading for all cells and
 * schedules the redraw through mHandler.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Content;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class Recommend_Home_ListViewAdapter1 extends BaseAdapter implements View.OnClickListener
{
	/**
	 * One entry per list row. Portrait grid rows are read at indices 0 to 3, and landscape rows
	 * are bound only when they hold exactly four or eight contents.
	 */
	private ArrayList<ArrayList<Content>> contentList;
	private Context mContext;
    /**
     * Type codes returned by getItemViewType and switched on in getView. The two grid binders test
     * only for TYPE_ITEM1 and treat every other value as the second grid layout.
     */
    private final int  TYPE_ITEM1 = 0;
    private final int  TYPE_ITEM2 = 1;
    private final int  TYPE_ITEM3 = 3;
    private final int  TYPE_MAX_COUNT = 3;
	/**
	 * Read by initContentItem for every cell; when false, images are cleared instead of loaded.
	 */
	private boolean mShowImage = true;
	
	private final int	MsgWhatShowImage = 1;

	/**
	 * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
	 * creates the adapter; its only message refreshes the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgWhatShowImage:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	public Recommend_Home_ListViewAdapter1(Context context, ArrayList<ArrayList<Content>> contentList)
	{
		mContext = context;
		this.contentList = contentList;
	}

	/**
	 * Any pending delayed refresh is dropped first. Turning images on redraws at once, while
	 * turning them off redraws only after 1000 ms, so switching back on within that second cancels
	 * the blank redraw.
	 */
	public void setShowImage(boolean showImage) {
		mShowImage = showImage;
		if (mHandler != null) {
			mHandler.removeMessages(MsgWhatShowImage);
		}
		if (showImage) {
			notifyDataSetChanged();
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MsgWhatShowImage, 1000);
			}
		}
	}

	@Override
	public int getCount()
	{
		// Counts rows, not contents: a row of four tiles is one list item.
		return contentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the row's data.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	// Rows with several contents alternate between two grid layouts; single-content rows are title rows.
	@Override  
    public int getItemViewType(int position) {  
        // Example: position 4 holding four contents gives TYPE_ITEM1 and position 5 gives
        // TYPE_ITEM2; a row with one content, or an empty row, gives TYPE_ITEM3.
        int p = 0;  
  
        ArrayList<Content> list = contentList.get(position);  
  
        if (list.size() > 1) {  
            if (position % 2 == 0) {  
                p = TYPE_ITEM1;  
            } else {  
                p = TYPE_ITEM2;  
            }  
        } else {  
            p = TYPE_ITEM3;  
        }  
  
        return p;  
    }  

	@Override
	public View getView(int position, View convertview, ViewGroup parent)
	{

		// v keeps the recycled view unless a branch replaces it, so a type outside the three cases
		// returns convertview unchanged.
		View v = convertview;
		ArrayList<Content> list = contentList.get(position);
            int type = getItemViewType(position);  
            switch (type) {
            case TYPE_ITEM1:
    			// The true branch lays out one four-tile grid per row through getItemView; the
    			// false branch uses the hor layouts, where getItemViewHor places two grids side by
    			// side.
    			if(SolteTroApplication.getScreenOrientation()){
    				v = getItemView(convertview, list, R.layout.rec_list_item_1, type);
    			}else{
    				v = getItemViewHor(convertview, list, R.layout.rec_list_item_hor_1, type);
    			}
                break;
            case TYPE_ITEM2:
                if(SolteTroApplication.getScreenOrientation()){
                    v = getItemView(convertview, list, R.layout.rec_list_item_2, type);
                }else{
                    v = getItemViewHor(convertview, list, R.layout.rec_list_item_hor_2, type);
                }
                break;
            case TYPE_ITEM3:
                ContentTitleHolder holder3 = null;  
                // Any row's view may come back as convertview, so the tag's type decides whether
                // it can be reused as a title row.
                if (convertview != null) {  
                    Object object = convertview.getTag();  
  
                    if (object != null && object instanceof ContentTitleHolder) {  
                        holder3 = (ContentTitleHolder) object;  
                    }  
                }  
      
                if (holder3 == null) {  
                    holder3 = new ContentTitleHolder();  
      
                    convertview = LayoutInflater.from(mContext).inflate( R.layout.rec_textitem, null);  
      
                    convertview.setTag(holder3);  
                }  
                v = convertview;
                break;
            default:
                break;
            }
		return v;
	}

	/**
	 * Sets width and height in pixels on the LinearLayout with the given id inside v. The cast
	 * requires that view's params to be LinearLayout.LayoutParams; if it has no params yet,
	 * nothing changes.
	 */
	private void initLayoutParam(View v,int recListLayout,int w,int h) {
		LinearLayout layout = (LinearLayout) v.findViewById(recListLayout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		if (lp != null) {
			lp.width = w;
			lp.height = h;
			layout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Binds a portrait grid row. TYPE_ITEM1 rows use ContentViewHolder and all others use
	 * ContentViewHolder2, two identical holders whose distinct types keep a view inflated from one
	 * layout from being reused for the other. A view is inflated, sized and searched for cells
	 * only when the recycled view's tag is not the matching holder, but the contents are rebound
	 * on every call.
	 */
	private View getItemView(View convertview, ArrayList<Content> list,int layoutId,int type) {
		ContentViewHolder holder = null;
		ContentViewHolder2 holder2 = null;
		View v=convertview;
        if(type==TYPE_ITEM1){
    		if (convertview != null) {
    			Object object = convertview.getTag();
                if(object!=null&&object instanceof ContentViewHolder){
                    holder = (ContentViewHolder) object;
                }
    		} 
    		if (holder == null) {
    			holder = new ContentViewHolder();
                v = LayoutInflater.from(mContext).inflate(layoutId, null);
                // Sizes derive from w, the screen width less 10. Example: width 1080 gives w 1070,
                // so the row is 1070 by 535, the large cell and the three-cell block are each 535
                // by 535, and the block splits into a 535 by 267 top of two 267 squares and a 535
                // by 267 bottom.
                int w = CommUtils.getScreenWidth() - 10;
                initLayoutParam(v,R.id.rec_list_layout,w,w/2);
                initLayoutParam(v,R.id.rec_list_layout_one,w/2,w/2);
                initLayoutParam(v,R.id.rec_list_layout_three,w/2,w/2);
                initLayoutParam(v,R.id.rec_list_layout_three_top,w/2,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_top_left,w/4,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_top_right,w/4,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_bottom,w/2,w/4);
            	LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_top_left);
        		LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_top_right);
        		LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_bottom);
        		LinearLayout layout4 = (LinearLayout) v.findViewById(R.id.rec_list_layout_one);
            	initLayoutItem(layout1,holder.item1);
        		initLayoutItem(layout2,holder.item2);
        		initLayoutItem(layout3,holder.item3);
        		initLayoutItem(layout4,holder.item4);
                v.setTag(holder);
    		} 
    		// Tiles map as content 2 top-left, content 3 top-right, content 1 bottom strip and
    		// content 0 large square. The last argument is the index initContentItem uses for
    		// sizing. The row needs at least four contents, or get throws.
    		initContentItem(list.get(2), holder.item1,type,0);
    		initContentItem(list.get(3), holder.item2,type,1);
    		initContentItem(list.get(1), holder.item3,type,2);
    		initContentItem(list.get(0), holder.item4,type,3);
            v.setTag(holder);
        }else{
            if(convertview!=null){
                Object object = convertview.getTag();
                if(object!=null&&object instanceof ContentViewHolder2){
                    holder2 = (ContentViewHolder2) object;
                }
            }
            if (holder2 == null) {
    			holder2 = new ContentViewHolder2();
                v = LayoutInflater.from(mContext).inflate(layoutId, null);
                int w = CommUtils.getScreenWidth() - 10;
                initLayoutParam(v,R.id.rec_list_layout,w,w/2);
                initLayoutParam(v,R.id.rec_list_layout_one,w/2,w/2);
                initLayoutParam(v,R.id.rec_list_layout_three,w/2,w/2);
                initLayoutParam(v,R.id.rec_list_layout_three_top,w/2,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_top_left,w/4,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_top_right,w/4,w/4);
                initLayoutParam(v,R.id.rec_list_layout_three_bottom,w/2,w/4);
                LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_top_left);
        		LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_top_right);
        		LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.rec_list_layout_three_bottom);
        		LinearLayout layout4 = (LinearLayout) v.findViewById(R.id.rec_list_layout_one);
            	initLayoutItem(layout1,holder2.item1);
        		initLayoutItem(layout2,holder2.item2);
        		initLayoutItem(layout3,holder2.item3);
        		initLayoutItem(layout4,holder2.item4);
                v.setTag(holder2);
    		}
    		initContentItem(list.get(2), holder2.item1,type,0);
    		initContentItem(list.get(3), holder2.item2,type,1);
    		initContentItem(list.get(1), holder2.item3,type,2);
    		initContentItem(list.get(0), holder2.item4,type,3);
            v.setTag(holder2);
        }

		return v;
	}

	/**
	 * Carries no views; its type alone marks a recycled view as a title row.
	 */
	private class ContentTitleHolder {
	    
	}
	/**
	 * The four cells of one grid: item1 top-left, item2 top-right, item3 bottom strip, item4 the
	 * large single cell.
	 */
	private class ContentViewHolder {
		ContentItemHolder item1 = new ContentItemHolder();
		ContentItemHolder item2 = new ContentItemHolder();
		ContentItemHolder item3 = new ContentItemHolder();
		ContentItemHolder item4 = new ContentItemHolder();
	}

	/**
	 * Filled by initLayoutItem from the cell's own subtree; initContentItem checks the text views
	 * for null before use.
	 */
	private class ContentItemHolder {
		ImageView image;
		TextView liveOrRequst;
		TextView title;
		TextView Detail;
	}

	private void initLayoutItem(LinearLayout layout,ContentItemHolder item) {
		item.image = (ImageView) layout.findViewById(R.id.rec_image_item_image);
		item.liveOrRequst = (TextView) layout.findViewById(R.id.rec_image_item_liveOrRequst);
		item.title = (TextView) layout.findViewById(R.id.rec_image_item_title);
		item.Detail = (TextView) layout.findViewById(R.id.rec_image_item_subtitle);

	}
	/**
	 * Fills one cell. width is a fifth of the screen width, doubled for indices 2 and 3, and
	 * bounds the text, while w and h are the requested image size. Example: screen 1080 gives
	 * width 216, so indices 0 and 1 request 108 by 108, index 2 (width 432) requests 432 by 216
	 * and index 3 requests 432 by 432. A null content blanks the cell.
	 */
	private void initContentItem(Content mcontent, ContentItemHolder item,int type,int index) {
		int scrWidth = CommUtils.getScreenWidth();
		int width = scrWidth / 5;
		if (index == 2 || index == 3) {
			width = width * 2;
		}
		int w=width;
		int h=width;
			switch (index) {
			case 0:
				w = width / 2;
				h = width / 2;
				break;
			case 1:
				w = width / 2;
				h = width / 2;
				break;
			case 2:
				w = width;
				h = width / 2;
				break;
			case 3:
				w = width;
				h = width;
				break;
			}
		if (mcontent != null) {
			if (item.liveOrRequst != null) {
				setText(item.liveOrRequst, mcontent.corner_ne.text);
			}
			// With no subtitle, the title text moves into the detail view at size 14 and the title
			// view is hidden; otherwise the title shows at 14 and the subtitle at 12 in the detail
			// view.
			if (TextUtils.isEmpty(mcontent.subtitle1.text)) {
				if (item.Detail != null) {
					CommUtils.autoAdjustSetText(item.Detail, mcontent.title.text, width, 14);
				}
				if (item.title != null) {
					item.title.setVisibility(View.GONE);
				}
			} else {
				if (item.title != null) {
					item.title.setVisibility(View.VISIBLE);
					CommUtils.autoAdjustSetText(item.title, mcontent.title.text, width, 14);
				}
				if (item.Detail != null) {
					CommUtils.autoAdjustSetText(item.Detail, mcontent.subtitle1.text, width, 12);
				}
			}
			// The action list rides on the image's tag, so the shared onClick can run it without
			// knowing which cell was tapped.
			item.image.setTag(mcontent.background.actionList);
			if (mShowImage) {
				// Index 2, the bottom strip, loads through the application's FinalBitmap, passing
				// R.drawable.pic_default; the other cells go through CommUtils.SetImage with the w
				// by h size.
				if (index == 2) {
					SolteTroApplication.getFinalBitmap().displayNODefualtImage(item.image, mcontent.background.pic_url, 0, null, R.drawable.pic_default);
				} else {
					CommUtils.SetImage(item.image, mcontent.background.pic_url, w, h);
				}

			} else {
				item.image.setImageBitmap(null);
			}
			// The adapter itself is the click listener for every image.
			item.image.setOnClickListener(this);
		} else {
			// getItemViewHor passes null here to blank the right half of a four-content landscape
			// row; the image is then cleared and made unclickable.
			if (item.liveOrRequst != null) {
				setText(item.liveOrRequst, "");
			}
			if (item.Detail != null) {
				CommUtils.autoAdjustSetText(item.Detail, "", width, 14);
			}
			if (item.title != null) {
				item.title.setVisibility(View.GONE);
			}
			if (item.title != null) {
				item.image.setImageBitmap(null);
				item.image.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		LogUtils.DebugLog("home:click");
		// Views tagged by initContentItem carry the action list; the tag is cast unchecked and
		// handed to Action.actionOnClick with the adapter's context.
		if (v.getTag() != null) {
			ArrayList<Action> actionList = (ArrayList<Action>) v.getTag();
			Action.actionOnClick(actionList, mContext);
		}
	}

	/**
	 * Shows the view with str, or hides it when str is empty; str must not be null, since equals
	 * is called on it.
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
	 * Landscape holder of two grids, item1 for the left half and item2 for the right; the Hor and
	 * Hor2 types keep the two landscape layouts apart, as in the portrait case.
	 */
	private class ContentViewHolderHor {
		ContentViewHolder item1 = new ContentViewHolder();
		ContentViewHolder item2 = new ContentViewHolder();
	}
	private class ContentViewHolderHor2 {
		ContentViewHolder item1 = new ContentViewHolder();
		ContentViewHolder item2 = new ContentViewHolder();
	}
	/**
	 * Same cells as ContentViewHolder; used for the non-TYPE_ITEM1 portrait rows so that the tag
	 * type tells the two layouts apart.
	 */
	private class ContentViewHolder2 {
		ContentItemHolder item1 = new ContentItemHolder();
		ContentItemHolder item2 = new ContentItemHolder();
		ContentItemHolder item3 = new ContentItemHolder();
		ContentItemHolder item4 = new ContentItemHolder();
	}
	/**
	 * Binds a landscape row of two grids side by side, each half sized w/2 by w/4 with its cells
	 * found within that half. An eight-content row fills both halves, contents 0 to 3 on the left
	 * and 4 to 7 on the right, in the same tile order as getItemView; a four-content row fills the
	 * left half and blanks the right. Any other size binds nothing, so the cells keep what they
	 * last showed.
	 */
	private View getItemViewHor(View convertview, ArrayList<Content> list,int layoutId,int type) {
		ContentViewHolderHor holder = null;		
		ContentViewHolderHor2 holder2=null;
		View v=convertview;
        if(type==TYPE_ITEM1){
            if (convertview != null) {
                Object object = convertview.getTag();
                if(object!=null&&object instanceof ContentViewHolderHor){
                    holder = (ContentViewHolderHor) object;
                }
    		} 
    		if (holder == null) {
    			holder = new ContentViewHolderHor();
                v = LayoutInflater.from(mContext).inflate(layoutId, null);
                // Example: w 1070 gives a 1070 by 267 row and two 535 by 267 halves.
                int w = CommUtils.getScreenWidth() - 10;
                initLayoutParam(v,R.id.rec_list_layout_content,w,w/4);
                initLayoutParam(v,R.id.rec_list_layout,w/2,w/4);
                initLayoutParam(v,R.id.rec_list_layout_hor,w/2,w/4);
                LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rec_list_layout);
        		LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.rec_list_layout_hor);
        		initLayoutParanLeftOrRight(layout1, holder.item1, w/2);
        		initLayoutParanLeftOrRight(layout2, holder.item2, w/2);
                v.setTag(holder);
    		} 
        	if(list.size()==8){
        		initContentItem(list.get(2), holder.item1.item1,type,0);
        		initContentItem(list.get(3), holder.item1.item2,type,1);
        		initContentItem(list.get(1), holder.item1.item3,type,2);
        		initContentItem(list.get(0), holder.item1.item4,type,3);
        		initContentItem(list.get(6), holder.item2.item1,type,0);
        		initContentItem(list.get(7), holder.item2.item2,type,1);
        		initContentItem(list.get(5), holder.item2.item3,type,2);
        		initContentItem(list.get(4), holder.item2.item4,type,3);
        	}else if(list.size()==4){
        		initContentItem(list.get(2), holder.item1.item1,type,0);
        		initContentItem(list.get(3), holder.item1.item2,type,1);
        		initContentItem(list.get(1), holder.item1.item3,type,2);
        		initContentItem(list.get(0), holder.item1.item4,type,3);
        		initContentItem(null, holder.item2.item1,type,0);
        		initContentItem(null, holder.item2.item2,type,1);
        		initContentItem(null, holder.item2.item3,type,2);
        		initContentItem(null, holder.item2.item4,type,3);
        	}
            v.setTag(holder);
        }else{
            if(convertview!=null){
                Object object = convertview.getTag();
                if(object!=null&&object instanceof ContentViewHolderHor2){
                    holder2 = (ContentViewHolderHor2) object;
                }
            }
            if (holder2 == null) {
            	holder2 = new ContentViewHolderHor2();
                v = LayoutInflater.from(mContext).inflate(layoutId, null);
                int w = CommUtils.getScreenWidth() - 10;
                initLayoutParam(v,R.id.rec_list_layout_content,w,w/4);
                initLayoutParam(v,R.id.rec_list_layout,w/2,w/4);
                initLayoutParam(v,R.id.rec_list_layout_hor,w/2,w/4);
                LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rec_list_layout);
        		LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.rec_list_layout_hor);
        		initLayoutParanLeftOrRight(layout1, holder2.item1, w/2);
        		initLayoutParanLeftOrRight(layout2, holder2.item2, w/2);
                v.setTag(holder2);
    		}
        	if(list.size()==8){
        		initContentItem(list.get(2), holder2.item1.item1,type,0);
        		initContentItem(list.get(3), holder2.item1.item2,type,1);
        		initContentItem(list.get(1), holder2.item1.item3,type,2);
        		initContentItem(list.get(0), holder2.item1.item4,type,3);
        		initContentItem(list.get(6), holder2.item2.item1,type,0);
        		initContentItem(list.get(7), holder2.item2.item2,type,1);
        		initContentItem(list.get(5), holder2.item2.item3,type,2);
        		initContentItem(list.get(4), holder2.item2.item4,type,3);
        	}else if(list.size()==4){
        		initContentItem(list.get(2), holder2.item1.item1,type,0);
        		initContentItem(list.get(3), holder2.item1.item2,type,1);
        		initContentItem(list.get(1), holder2.item1.item3,type,2);
        		initContentItem(list.get(0), holder2.item1.item4,type,3);
        		initContentItem(null, holder2.item2.item1,type,0);
        		initContentItem(null, holder2.item2.item2,type,1);
        		initContentItem(null, holder2.item2.item3,type,2);
        		initContentItem(null, holder2.item2.item4,type,3);
        	}
            v.setTag(holder2);
        }
		return v;
	}
	/**
	 * Sizes one half's grid from its width w and collects its four cells. Lookups run inside
	 * layout, so the identical ids in the two halves resolve to this half's views. Example: w 535
	 * gives a 267 by 267 single cell and three-cell block, a 267 by 133 top with two 133 squares,
	 * and a 267 by 133 bottom.
	 */
	private void initLayoutParanLeftOrRight(LinearLayout layout,ContentViewHolder item,int w) {
		initLayoutParam(layout,R.id.rec_list_layout_one,w/2,w/2);
        initLayoutParam(layout,R.id.rec_list_layout_three,w/2,w/2);
        initLayoutParam(layout,R.id.rec_list_layout_three_top,w/2,w/4);
        initLayoutParam(layout,R.id.rec_list_layout_three_top_left,w/4,w/4);
        initLayoutParam(layout,R.id.rec_list_layout_three_top_right,w/4,w/4);
        initLayoutParam(layout,R.id.rec_list_layout_three_bottom,w/2,w/4);
    	LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.rec_list_layout_three_top_left);
		LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.rec_list_layout_three_top_right);
		LinearLayout layout3 = (LinearLayout) layout.findViewById(R.id.rec_list_layout_three_bottom);
		LinearLayout layout4 = (LinearLayout) layout.findViewById(R.id.rec_list_layout_one);
    	initLayoutItem(layout1,item.item1);
		initLayoutItem(layout2,item.item2);
		initLayoutItem(layout3,item.item3);
		initLayoutItem(layout4,item.item4);
	}
}
