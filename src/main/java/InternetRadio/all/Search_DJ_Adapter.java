/*
 * Adapter that binds rows of DJ search results, each row a list of DjData items. It picks one of
 * three layouts and a matching holder class for each row. For each DJ shown it fills in the photo,
 * gender icon, name and introduction, and attaches a click listener that opens that DJ. The rows
 * list is shared with the caller, so the caller changes it and then notifies the adapter.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * Each entry of data is one row holding one or two DjData items. The layout used depends on
 * SolteTroApplication.getScreenOrientation() and on the row size.
 */
public class Search_DJ_Adapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holder for the one-per-row layout used when getScreenOrientation returns true.
     */
    class DjHolder {

        ImageView headImage;
        TextView  title;
        TextView  title1;
        RelativeLayout clickLayout;
        ImageView iv_dj_gender;
        
    }

    /**
     * Holder for the two-column layout; fields without a suffix belong to the first DJ in the row,
     * those ending in 1 or 2 to the second.
     */
    class DjHolderHor {
        ImageView headImage;
        TextView  title;
        TextView  title1;
        RelativeLayout clickLayout1;
        ImageView iv_dj_gender;
        
        ImageView headImage1;
        TextView  title2;
        TextView  title21;
        RelativeLayout clickLayout2;
        ImageView iv_dj_gender1;
    }
    /**
     * Holder for the layout used when getScreenOrientation returns false and a row has only one
     * DJ.
     */
    class DjHolderHor1 {
        ImageView headImage;
        TextView  title;
        TextView  title1;
        RelativeLayout clickLayout;
        ImageView iv_dj_gender;
        
    }
    
    private final Context          mContext;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy.
     */
    private ArrayList<ArrayList<GeneralBaseData>> data = new ArrayList<ArrayList<GeneralBaseData>>();

    public Search_DJ_Adapter(Context context, ArrayList<ArrayList<GeneralBaseData>> data) {

        mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position rather than the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row must hold at least one item, and every item must be a DjData, or the get(0) and
        // the casts below throw.
        View content = convertView;
        // When this is true only the first item of a row is shown, even if the row holds two.
        if(SolteTroApplication.getScreenOrientation())
        {
            DjHolder holder;
            final GeneralBaseData d = data.get(position).get(0);
            // A recycled view can come from another of the three layouts, e.g. after a two-DJ row
            // scrolls out and a one-DJ row takes its place. The instanceof test on its tag
            // inflates a new view instead of casting the wrong holder.
            if (content == null || !(content.getTag() instanceof DjHolder)) {
                holder = new DjHolder();
                content = View.inflate(mContext, R.layout.search_listitem_item_dj, null);
                holder.clickLayout = (RelativeLayout) content.findViewById(R.id.clickLayout);
                holder.headImage = (ImageView) content.findViewById(R.id.iv_default_dj_photo);
                holder.title = (TextView) content.findViewById(R.id.tv_dj_name);
                holder.title1 = (TextView) content.findViewById(R.id.tv_dj_introduction);
                holder.iv_dj_gender = (ImageView) content.findViewById(R.id.iv_dj_gender);
                content.setTag(holder);
            }
            else {
                holder = (DjHolder) content.getTag();
            }
            
            final DjData djData = (DjData) d;
            // The photo view is tagged with this DJ's logo just before CommUtils.SetImage is given
            // the same logo.
            holder.headImage.setTag(djData.logo);
            // Only the exact strings "male" and "female" pick a gender icon. Any other value
            // clears the image, so a recycled view does not keep the previous DJ's icon.
            if (djData.sex.equals("male")) {
                CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0058);
            }
            else if (djData.sex.equals("female")) {
                CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0060);
            }
            else {
                holder.iv_dj_gender.setImageBitmap(null);
            }
            CommUtils.SetImage(holder.headImage, djData.logo, 2);
            holder.title.setText(djData.name);
            holder.title1.setText(djData.intro);
            
            // A new listener is set on each bind and replaces the old one, so a recycled row opens
            // the DJ it now shows.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    djData.onClick(mContext);
                }
            });
        }
        else 
        {
            // Rows with two or more items use the two-column layout and bind only items 0 and 1;
            // any further items in the row are not shown.
            if (data.get(position).size() > 1) {
                DjHolderHor holder;
                
                if (content == null || !(content.getTag() instanceof DjHolderHor)) {
                    holder = new DjHolderHor();
                    content = View.inflate(mContext, R.layout.search_listitem_item_dj_hor, null);
                    holder.clickLayout1 = (RelativeLayout) content.findViewById(R.id.clickLayout1);
                    holder.clickLayout2 = (RelativeLayout) content.findViewById(R.id.clickLayout2);
                    holder.headImage = (ImageView) content.findViewById(R.id.iv_default_dj_photo);
                    holder.title = (TextView) content.findViewById(R.id.tv_dj_name);
                    holder.title1 = (TextView) content.findViewById(R.id.tv_dj_introduction);
                    holder.iv_dj_gender = (ImageView) content.findViewById(R.id.iv_dj_gender);
                    holder.headImage1 = (ImageView) content.findViewById(R.id.iv_default_dj_photo1);
                    holder.title2 = (TextView) content.findViewById(R.id.tv_dj_name1);
                    holder.title21 = (TextView) content.findViewById(R.id.tv_dj_introduction1);
                    holder.iv_dj_gender1 = (ImageView) content.findViewById(R.id.iv_dj_gender1);
                    content.setTag(holder);
                }
                else {
                    holder = (DjHolderHor) content.getTag();
                }
                final GeneralBaseData d = data.get(position).get(0);
                final DjData djData = (DjData) d;
                holder.headImage.setTag(djData.logo);
                if (djData.sex.equals("male")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0058);
                }
                else if (djData.sex.equals("female")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0060);
                }
                else {
                    holder.iv_dj_gender.setImageBitmap(null);
                }
                CommUtils.SetImage(holder.headImage, djData.logo, 2);
                holder.title.setText(djData.name);
                holder.title1.setText(djData.intro);
                // The second column repeats the first column's binding with item 1 and the views
                // whose names end in 1.
                final GeneralBaseData d1 = data.get(position).get(1);
                final DjData djData2 = (DjData) d1;
                holder.headImage1.setTag(djData2.logo);
                if (djData2.sex.equals("male")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender1, R.drawable.comm_0058);
                }
                else if (djData2.sex.equals("female")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender1, R.drawable.comm_0060);
                }
                else {
                    holder.iv_dj_gender1.setImageBitmap(null);
                }
                CommUtils.SetImage(holder.headImage1, djData2.logo, 2);
                holder.title2.setText(djData2.name);
                holder.title21.setText(djData2.intro);
                
                holder.clickLayout1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        djData.onClick(mContext);
                    }
                });
                
                // Each column has its own listener bound to its own DJ, so a click on the right
                // half opens item 1.
                holder.clickLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        djData2.onClick(mContext);
                    }
                });
            }
            else {
                // A single-item row uses its own layout; the instanceof check keeps it from
                // reusing a two-column view.
                DjHolderHor1 holder;
                final GeneralBaseData d = data.get(position).get(0);
                if (content == null || !(content.getTag() instanceof DjHolderHor1)) {
                    holder = new DjHolderHor1();
                    content = View.inflate(mContext, R.layout.search_listitem_item_dj_hor1, null);
                    holder.clickLayout = (RelativeLayout) content.findViewById(R.id.clickLayout);
                    holder.headImage = (ImageView) content.findViewById(R.id.iv_default_dj_photo);
                    holder.title = (TextView) content.findViewById(R.id.tv_dj_name);
                    holder.title1 = (TextView) content.findViewById(R.id.tv_dj_introduction);
                    holder.iv_dj_gender = (ImageView) content.findViewById(R.id.iv_dj_gender);
                    content.setTag(holder);
                }
                else {
                    holder = (DjHolderHor1) content.getTag();
                }
                
                final DjData djData = (DjData) d;
                holder.headImage.setTag(djData.logo);
                if (djData.sex.equals("male")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0058);
                }
                else if (djData.sex.equals("female")) {
                    CommUtils.setCacheImageResource(mContext, holder.iv_dj_gender, R.drawable.comm_0060);
                }
                else {
                    holder.iv_dj_gender.setImageBitmap(null);
                }
                CommUtils.SetImage(holder.headImage, djData.logo, 2);
                holder.title.setText(djData.name);
                holder.title1.setText(djData.intro);
                
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        djData.onClick(mContext);
                    }
                });
            }
        }

        return content;
    }

    /**
     * Row clicks are handled by the listeners set in getView; the adapter's own handler does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }

}
