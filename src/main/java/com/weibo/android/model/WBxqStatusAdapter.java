/*
 * Binds Status posts to list rows in the same way as StatusAdapter, but inflates
 * weiboxq_item_layout. It also hides the repost and comment counters when their value is not
 * positive, instead of printing 0. Each row caches its child views in a Holder kept in the row's
 * tag. Thumbnail clicks open BigImageViewer with the thumbnail and original picture URLs. setItems
 * swaps the list reference without notifying the adapter, so the caller must trigger a redraw.
 */
package com.weibo.android.model;

import InternetRadio.all.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import com.weibo.android.ui.BigImageViewer;

import java.util.ArrayList;
import java.util.List;

public class WBxqStatusAdapter extends BaseAdapter {

    public WBxqStatusAdapter(Context context) {
    	this.context=context;
    	items = new ArrayList<Status>();
    	inflater = LayoutInflater.from(context);
	}

	Context context;
    LayoutInflater inflater;
    List<Status> items;
    public List<Status> getItems() {
		return items;
	}

	public void setItems(List<Status> data) {
		this.items = data;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so no position is requested.
		return items==null||items.isEmpty()?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids and shift when items are inserted or removed.
		return position;
	}

	boolean flag = false;
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Screen name, verified flag and avatar below call getUser without a check, so each Status
		// here needs a non-null User.
		Status status = items.get(index);
		
		Holder holder;
		
		// Only a fresh row is inflated and searched. A recycled one reuses the Holder stored in
		// its tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.weiboxq_item_layout, null);
			
			holder = new Holder(
					(ImageView)convertView.findViewById(R.id.img_wb_item_head),
					(TextView)convertView.findViewById(R.id.tv_wb_item_uname),
					(ImageView)convertView.findViewById(R.id.img_wb_item_v),
					(TextView)convertView.findViewById(R.id.tv_wb_item_createtime),
					(TextView)convertView.findViewById(R.id.tv_wb_item_text),
					(ImageView)convertView.findViewById(R.id.img_wb_item_pic),
					(TextView)convertView.findViewById(R.id.tv_wb_item_from),
					(TextView)convertView.findViewById(R.id.tv_wb_item_reposts),
					(TextView)convertView.findViewById(R.id.tv_wb_item_comment),
					(LinearLayout)convertView.findViewById(R.id.wb_item_sublayout),
				    (TextView)convertView.findViewById(R.id.tv_wb_item_subtext),
				    (ImageView)convertView.findViewById(R.id.img_wb_item_subpic)
					);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.screen_name.setText(status.getUser().getScreenName());
		holder.tv_created_at.setText( status.getCreatedAtDif());
		holder.text.setText(status.getText());
		holder.tv_from.setText(status.getSource());
		// A count of zero hides the counter. Because rows are recycled, the VISIBLE call must
		// restore a counter that an earlier zero-count post hid, or a later post with reposts
		// would show nothing.
		if( status.getRepostsCount()>0){
			holder.reposts_count.setVisibility(View.VISIBLE);
			holder.reposts_count.setText(""+status.getRepostsCount());
		}
		else{
			holder.reposts_count.setVisibility(View.GONE);
		}
		// Same rule for comments. For example, 0 hides the view and 3 shows "3", built through
		// string concatenation so setText receives text rather than a resource id.
		if( status.getCommentsCount()>0){
			holder.comments_count.setVisibility(View.VISIBLE);
			holder.comments_count.setText(""+status.getCommentsCount());
		}
		else{
			holder.comments_count.setVisibility(View.GONE);
		}				
		
		// The thumbnail shows only for a non-empty URL. The parser's empty-string default means
		// posts without a picture take the GONE branch.
		if( status.getThumbnailPic() != null && !"".equals(status.getThumbnailPic()) ){
			LogUtils.DebugLog("Imageloader setbitmap status.getThumbnailPic() =" + status.getThumbnailPic() );
			holder.thumbnail_pic.setVisibility(View.VISIBLE);
            CommUtils.SetImage(holder.thumbnail_pic, status.getThumbnailPic());
		}
		else{
			holder.thumbnail_pic.setVisibility(View.GONE);
		}

		
		// The repost block appears only when a nested post exists. Its text gets a "name: " prefix
		// only if that post has a User.
		if(status.getRetweeted_status() != null){//如果转发微博非空,显示转发的微薄内容
			holder.wb_item_sublayout.setVisibility(View.VISIBLE);
			String str = "";
			if( status.getRetweeted_status().getUser() != null ){
				str = status.getRetweeted_status().getUser().getScreenName() + ": ";
			}
			holder.re_text.setText(str +status.getRetweeted_status().getText());
			if( status.getRetweeted_status().getThumbnailPic() != null && !"".equals(status.getRetweeted_status().getThumbnailPic()) ){
				holder.sub_thumbnail_pic.setVisibility(View.VISIBLE);
	            CommUtils.SetImage(holder.sub_thumbnail_pic, status.getRetweeted_status().getThumbnailPic());
			}
			else{
				holder.sub_thumbnail_pic.setVisibility(View.GONE);
			}
		}else{
			holder.wb_item_sublayout.setVisibility(View.GONE);
		}
		
		

		// The badge is set both ways so a recycled row from a verified author does not keep it.
		if( status.getUser().isVerified() ){
			holder.img_v.setVisibility(View.VISIBLE);
		}
		else{
			holder.img_v.setVisibility(View.GONE);
		}

		CommUtils.SetImage(holder.img_head, status.getUser().getProfileImageUrl());
		
		// 缩略图的 id 记录列表位置,点击时据此取对应微博
		holder.thumbnail_pic.setId(index);
		// The listener is rebuilt on every bind. At click time it looks up items by the position
		// stored as the view id, so it reflects the list as it is when clicked.
		holder.thumbnail_pic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int index = v.getId();
				LogUtils.DebugLog("click thumbnail_pic:"+ index);
				Intent intent = new Intent(context,BigImageViewer.class);
				intent.putExtra("Thumbnail", items.get(index).getThumbnailPic());
				intent.putExtra("OriginalPic", items.get(index).getOriginalPic());
				context.startActivity(intent);				
			}
		});
		holder.sub_thumbnail_pic.setId(index);
		// Mirrors the handler above, but forwards the nested post's thumbnail and original picture
		// URLs.
		holder.sub_thumbnail_pic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int index = v.getId();
				LogUtils.DebugLog("click sub_thumbnail_pic:"+ index);
				Intent intent = new Intent(context,BigImageViewer.class);
				intent.putExtra("Thumbnail", items.get(index).getRetweeted_status().getThumbnailPic());
				intent.putExtra("OriginalPic", items.get(index).getRetweeted_status().getOriginalPic());
				context.startActivity(intent);
			}
		});		

		return convertView;	
 

	}

    /**
     * Holds the row's child views so a recycled row can be rebound without repeated findViewById
     * calls.
     */
    class Holder{
    	public Holder(ImageView img_head, TextView screen_name,
				ImageView img_v, TextView tv_created_at, TextView text,
				ImageView thumbnail_pic, TextView tv_from,
				TextView reposts_count, TextView comments_count,
				LinearLayout wb_item_sublayout,TextView re_text,ImageView sub_thumbnail_pic) {
			super();
			this.img_head = img_head;
			this.screen_name = screen_name;
			this.img_v = img_v;
			this.tv_created_at = tv_created_at;
			this.text = text;
			this.thumbnail_pic = thumbnail_pic;
			this.tv_from = tv_from;
			this.reposts_count = reposts_count;
			this.comments_count = comments_count;
			this.wb_item_sublayout=wb_item_sublayout;
			this.re_text = re_text;
			this.sub_thumbnail_pic = sub_thumbnail_pic;
		}
		ImageView img_head,img_v,thumbnail_pic,sub_thumbnail_pic;
    	TextView screen_name,tv_created_at,text, re_text, re_screen_name, tv_from,reposts_count,comments_count;
    	LinearLayout wb_item_sublayout;
    }
}
