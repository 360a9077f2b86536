/*
 * Fills comment_item rows with the avatar, nickname, creation time and text of each CommentData in
 * mData, keeping row views in a holder stored in the row's tag for reuse. getApartTime turns a
 * "yyyy-MM-dd HH:mm:ss" timestamp into relative text, but getView shows the raw time instead.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Comment_list_Adapter extends BaseAdapter implements
        View.OnClickListener {
    /**
     * The list passed to the constructor is stored as given; getCount reads its current size, so
     * later changes appear after notifyDataSetChanged.
     */
    public ArrayList<CommentData> mData;
    private Context mContext;

    public Comment_list_Adapter(Context context, ArrayList<CommentData> data) {
        mContext = context;
        mData = data;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CommentData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final AlbumViewHolder holder;
        // A row is inflated only when no recycled view is offered; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.comment_item, null);
            holder = new AlbumViewHolder();
            view.setTag(holder);
            holder.vi_photo = (ImageView) view.findViewById(R.id.iv_photo);
            holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            holder.tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);

        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // A non-empty photo string is loaded by URL. An empty one sets the bundled default, so a
        // recycled row never keeps the previous comment's avatar.
        if (!mData.get(position).photo.equals("")) {
            CommUtils.SetImage(holder.vi_photo, mData.get(position).photo, 2);

        } else {

            CommUtils.setCacheImageResource(mContext, holder.vi_photo, R.drawable.comm_0081);

        }
        holder.tv_nickname.setText(mData.get(position).nickname);
        holder.tv_create_time.setText(mData.get(position).create_time);
        holder.tv_content.setText(mData.get(position).content);


        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Picks the largest unit whose quotient is non-zero, with a month as 30 days and a year as
     * 365. For example, 40 days gives 0 years but 1 month, so "1个月前". Anything under a minute
     * returns "1分钟前", and a null or unparseable time returns an empty string.
     */
    public String getApartTime(String time) {
        String apartTime = "";
        long MS = 1000;// 毫秒
        long MI = MS * 60;// 分（minute）
        long HH = MI * 60;// 时（hour）
        long DD = HH * 24;// 日（day）
        long MM = DD * 30;// 月（month）
        long YY = DD * 365;// 年（year）
        Calendar.getInstance();

        if (time != null) {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date postdate = null;
            try {
                postdate = dt.parse(time);
                Date now = new Date();
                long temp = now.getTime() - postdate.getTime();
                LogUtils.DebugLog("" + temp);
                if (temp / YY != 0) {
                    apartTime = temp / YY + "年前";
                } else if (temp / MM != 0) {
                    apartTime = temp / MM + "个月前";
                } else if (temp / DD != 0) {
                    apartTime = temp / DD + "天前";
                } else if (temp / HH != 0) {
                    apartTime = temp / HH + "小时前";
                } else if (temp / MI != 0) {
                    apartTime = temp / MI + "分钟前";
                } else {
                    apartTime = "1分钟前";
                }
            } catch (ParseException e) {
                LogUtils.PST(e);
            }


        }

        return apartTime;
    }

    private class AlbumViewHolder {
        ImageView vi_photo;
        TextView tv_nickname;
        TextView tv_create_time;
        TextView tv_content;
    }

}
