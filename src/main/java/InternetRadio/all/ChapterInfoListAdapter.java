/*
 * Turns a list of CommentData into rows for a sticky-header list with a single header section.
 * Rows whose id is the string "-100" get a bare placeholder layout with no data bound. All other
 * rows show photo, nickname, creation time and text. Both row kinds share the default single view
 * type, so getView checks a recycled view's tag before reusing it. Every header and section method
 * reports section 0, and the header title comes from the first entry of sectionTitles.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.utils.CommUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class ChapterInfoListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer 
{
    private Context context;
    private LayoutInflater inflater;
    private String[] sectionTitles;
    private ArrayList<CommentData> mData;

    public ChapterInfoListAdapter(Context context, ArrayList<CommentData> data, String[] sectionTitles) 
    {
        super();
        this.context = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
        this.sectionTitles = sectionTitles;
    }

    @Override
    public int getCount() 
    {
        // A null list reports zero rows, so the list asks for no items from it.
        return mData != null ? mData.size() : 0;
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
        final CommentData commentData = mData.get(position);
        if(commentData.id.equals("-100"))
        {
            NullViewHolder holder = null;
            if(convertView != null)
            {
                Object object = convertView.getTag();
                // Both row kinds share one recycle pool, so a recycled view is reused only when
                // its tag is the matching holder. For example, a placeholder view offered for a
                // normal comment carries a NullViewHolder tag, leaves holder null, and forces a
                // fresh inflate.
                if(object != null && object instanceof NullViewHolder)
                {
                    holder = (NullViewHolder)object;
                }
            }
            if (holder == null)
            {// 没有可复用的convertView
                holder = new NullViewHolder();
                convertView = inflater.inflate(R.layout.comment_null_item, parent, false);
                convertView.setTag(holder);
            }
        }
        else
        {
            ViewHolder holder = null;
            if(convertView != null)
            {
                Object object = convertView.getTag();
                if(object != null && object instanceof ViewHolder)
                {
                    holder = (ViewHolder)object;
                }
            }
            if (holder == null)
            {// 没有可复用的convertView
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.comment_item, parent, false);
                holder.vi_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);
            }
            // Bound on every call, whether the view was reused or not, so a recycled row never
            // keeps another comment's text.
            CommUtils.SetImage(holder.vi_photo, commentData.photo, 2);
            holder.tv_nickname.setText(commentData.nickname);
            holder.tv_create_time.setText(commentData.create_time);
            holder.tv_content.setText(commentData.content);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) 
    {
        HeadViewHolder holder;
        if (convertView == null) 
        {
            holder = new HeadViewHolder();
            convertView = inflater.inflate(R.layout.chapter_info_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.history_programs_title);
            convertView.setTag(holder);
        } 
        else
        {
            holder = (HeadViewHolder) convertView.getTag();
        }
        // An empty array or an empty first title leaves the header text unchanged, which for a
        // recycled header means the previous title remains.
        if(sectionTitles.length > 0 && !sectionTitles[0].equals(""))
        {
            holder.title.setText(sectionTitles[0]);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) 
    {
        // Every position shares header id 0, so the list shows one sticky header above all rows.
        return 0;
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Fast-scroll lookups always map to section 0, matching the single header.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return sectionTitles;
    }

    /**
     * @param sectionTitles
     *            the sectionTitles to set
     */
    public void setSections(String[] sectionTitles) 
    {
        // Only replaces the array; the header picks up the new title the next time it is bound.
        this.sectionTitles = sectionTitles;
    }

    class ViewHolder 
    {
        public ImageView vi_photo;
        public TextView tv_nickname, tv_create_time, tv_content;
    }

    class HeadViewHolder 
    {
        public TextView title;
    }
    class NullViewHolder
    {
        public TextView title;
    }
    /**
     * Swaps the backing list and asks the list to redraw. The list object is held directly, so
     * later changes to it show on the next redraw.
     */
    public void setData(ArrayList<CommentData> data)
    {
        mData = data;
        notifyDataSetChanged();
    }

}
