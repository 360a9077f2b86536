/*
 * Adapts a list of UserPhotosData to a grid of square images, one cell per entry, each loaded from
 * its url. Cells are built once as 72dp center-cropped ImageViews and then recycled through
 * convertView.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.soltetro.protocol.UserPhotosData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 系统头像网格: 每格一张头像图片
 */
public class SelectHead_GridView_Adapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<UserPhotosData> mData;
    
    public SelectHead_GridView_Adapter(Context context, ArrayList<UserPhotosData> data)
    {
        mContext = context;
        mData = data;
    }
    
    @Override
    public int getCount()
    {
        // The count follows the list passed in, which is shared with the caller; changes to it
        // need notifyDataSetChanged to show.
        return mData.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView iv = (ImageView) convertView;
        if (iv == null)
        {
            iv = new ImageView(mContext);
            // Converting 72dp to pixels keeps the cells the same physical size on every screen
            // density.
            int size = CommUtils.dip2px(mContext, 72);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on every call because a recycled cell still shows its previous picture.
        CommUtils.SetImage(iv, mData.get(position).url, 2);
        return iv;
    }
}
