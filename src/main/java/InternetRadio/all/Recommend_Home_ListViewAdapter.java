/*
 * Builds the rows of a recommendation list in which each row shows four content tiles, each with a
 * corner label, a title, a detail line and a background image. getView picks one of two tile
 * layouts by row parity and fills it from one inner list, while setText hides any label whose text
 * is empty. Each image view carries its content's action list as its tag. The adapter is also the
 * click listener: onClick reads that tag back and passes it to Action.actionOnClick with the
 * stored context.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Content;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

/**
 * 推荐首页列表的Adapter。
 * 
 */
public class Recommend_Home_ListViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Context used both to inflate row views and to run the click actions in onClick.
	 */
	private Context mContext = null;

	/**
	 * One inner list per row. getView reads indices 0 to 3 of it, so each inner list needs at
	 * least four entries or get throws IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<Content>> contentList;

	private ListView listView;

	public Recommend_Home_ListViewAdapter(Context context, ListView listView,
			ArrayList<ArrayList<Content>> contentList) {
		super();
		mContext = context;
		this.contentList = contentList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// The row count equals the outer list size, so an empty outer list builds no rows.
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the row's content list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ContentViewHolder holder;

		// A new row is inflated, and its 32 child views are looked up, only when the list has no
		// recycled view to give. The holder is kept in the view's tag so later calls skip
		// findViewById.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.rec_list_item_1_2, null);
			holder = new ContentViewHolder();

			holder.layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
			holder.layout2 = (RelativeLayout) view.findViewById(R.id.layout2);

			holder.image11 = (ImageView) view.findViewById(R.id.image11);
			holder.image12 = (ImageView) view.findViewById(R.id.image12);
			holder.image13 = (ImageView) view.findViewById(R.id.image13);
			holder.image14 = (ImageView) view.findViewById(R.id.image14);

			holder.image21 = (ImageView) view.findViewById(R.id.image21);
			holder.image22 = (ImageView) view.findViewById(R.id.image22);
			holder.image23 = (ImageView) view.findViewById(R.id.image23);
			holder.image24 = (ImageView) view.findViewById(R.id.image24);

			holder.liveOrRequst11 = (TextView) view
					.findViewById(R.id.liveOrRequst11);
			holder.title11 = (TextView) view.findViewById(R.id.title11);
			holder.Detail11 = (TextView) view.findViewById(R.id.Detail11);
			holder.liveOrRequst12 = (TextView) view
					.findViewById(R.id.liveOrRequst12);
			holder.title12 = (TextView) view.findViewById(R.id.title12);
			holder.Detail12 = (TextView) view.findViewById(R.id.Detail12);
			holder.liveOrRequst13 = (TextView) view
					.findViewById(R.id.liveOrRequst13);
			holder.title13 = (TextView) view.findViewById(R.id.title13);
			holder.Detail13 = (TextView) view.findViewById(R.id.Detail13);
			holder.liveOrRequst14 = (TextView) view
					.findViewById(R.id.liveOrRequst14);
			holder.title14 = (TextView) view.findViewById(R.id.title14);
			holder.Detail14 = (TextView) view.findViewById(R.id.Detail14);
			holder.liveOrRequst21 = (TextView) view
					.findViewById(R.id.liveOrRequst21);
			holder.title21 = (TextView) view.findViewById(R.id.title21);
			holder.Detail21 = (TextView) view.findViewById(R.id.Detail21);
			holder.liveOrRequst22 = (TextView) view
					.findViewById(R.id.liveOrRequst22);
			holder.title22 = (TextView) view.findViewById(R.id.title22);
			holder.Detail22 = (TextView) view.findViewById(R.id.Detail22);
			holder.liveOrRequst23 = (TextView) view
					.findViewById(R.id.liveOrRequst23);
			holder.title23 = (TextView) view.findViewById(R.id.title23);
			holder.Detail23 = (TextView) view.findViewById(R.id.Detail23);
			holder.liveOrRequst24 = (TextView) view
					.findViewById(R.id.liveOrRequst24);
			holder.title24 = (TextView) view.findViewById(R.id.title24);
			holder.Detail24 = (TextView) view.findViewById(R.id.Detail24);

			// The else branch below reads this tag back; without it the cast there would get null
			// and the holder fields would fail.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ContentViewHolder) view.getTag();
		}

		// 赋值
		ArrayList<Content> list = contentList.get(position);
		// Rows alternate layouts: even positions such as 0, 2 and 4 show layout1 and hide layout2,
		// and odd positions do the reverse. Both visibilities are set each time because a recycled
		// view may come from a row of the other parity.
		if (position % 2 == 0) {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);

			// In layout1 the tiles take content in the order 2, 3, 1, 0, so image11 shows the
			// third entry and image14 the first.
			Content mcontent = list.get(2);
			setText(holder.liveOrRequst11, mcontent.corner_ne.text);
			setText(holder.title11, mcontent.title.text);
			setText(holder.Detail11, mcontent.subtitle1.text);
			// The action list goes into the image's tag, which onClick later casts back to
			// ArrayList<Action>.
			holder.image11.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image11, mcontent.background.pic_url, 0);

			mcontent = list.get(3);
			setText(holder.liveOrRequst12, mcontent.corner_ne.text);
			setText(holder.title12, mcontent.title.text);
			setText(holder.Detail12, mcontent.subtitle1.text);
			holder.image12.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image12, mcontent.background.pic_url, 0);

			mcontent = list.get(1);
			setText(holder.liveOrRequst13, mcontent.corner_ne.text);
			setText(holder.title13, mcontent.title.text);
			setText(holder.Detail13, mcontent.subtitle1.text);
			holder.image13.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image13, mcontent.background.pic_url, 0);

			mcontent = list.get(0);
			setText(holder.liveOrRequst14, mcontent.corner_ne.text);
			setText(holder.title14, mcontent.title.text);
			setText(holder.Detail14, mcontent.subtitle1.text);
			holder.image14.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image14, mcontent.background.pic_url, 0);
		} else {
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.VISIBLE);

			// In layout2 the order is 0, 2, 3, 1, so image21 shows the first entry and image24 the
			// second.
			Content mcontent = list.get(0);
			setText(holder.liveOrRequst21, mcontent.corner_ne.text);
			setText(holder.title21, mcontent.title.text);
			setText(holder.Detail21, mcontent.subtitle1.text);
			holder.image21.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image21, mcontent.background.pic_url, 0);

			mcontent = list.get(2);
			setText(holder.liveOrRequst22, mcontent.corner_ne.text);
			setText(holder.title22, mcontent.title.text);
			setText(holder.Detail22, mcontent.subtitle1.text);
			holder.image22.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image22, mcontent.background.pic_url, 0);

			mcontent = list.get(3);
			setText(holder.liveOrRequst23, mcontent.corner_ne.text);
			setText(holder.title23, mcontent.title.text);
			setText(holder.Detail23, mcontent.subtitle1.text);
			holder.image23.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image23, mcontent.background.pic_url, 0);

			mcontent = list.get(1);
			setText(holder.liveOrRequst24, mcontent.corner_ne.text);
			setText(holder.title24, mcontent.title.text);
			setText(holder.Detail24, mcontent.subtitle1.text);
			holder.image24.setTag(mcontent.background.actionList);
			CommUtils.SetImage(holder.image24, mcontent.background.pic_url, 0);
		}

		// All eight images get this adapter as listener on every call, including those in the
		// hidden layout. A recycled view therefore always answers clicks with whatever tag its
		// latest binding set.
		holder.image11.setOnClickListener(this);
		holder.image12.setOnClickListener(this);
		holder.image13.setOnClickListener(this);
		holder.image14.setOnClickListener(this);
		holder.image21.setOnClickListener(this);
		holder.image22.setOnClickListener(this);
		holder.image23.setOnClickListener(this);
		holder.image24.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		LogUtils.DebugLog("home:click");
		// Images whose tag was never set are ignored here; only a tagged view runs its actions.
		if (view.getTag() != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Action> actionList = (ArrayList<Action>) view.getTag();
			Action.actionOnClick(actionList, mContext);
		}
	}

	/**
	 * Holds direct references to one row's views. Fields ending in 1x belong to layout1 and those
	 * ending in 2x to layout2, and the same two digits pair an image with its label, title and
	 * detail.
	 */
	private class ContentViewHolder {
		public RelativeLayout layout1;
		public RelativeLayout layout2;

		public ImageView image11;
		public ImageView image12;
		public ImageView image13;
		public ImageView image14;
		public ImageView image21;
		public ImageView image22;
		public ImageView image23;
		public ImageView image24;

		public TextView liveOrRequst11;
		public TextView title11;
		public TextView Detail11;
		public TextView liveOrRequst12;
		public TextView title12;
		public TextView Detail12;
		public TextView liveOrRequst13;
		public TextView title13;
		public TextView Detail13;
		public TextView liveOrRequst14;
		public TextView title14;
		public TextView Detail14;
		public TextView liveOrRequst21;
		public TextView title21;
		public TextView Detail21;
		public TextView liveOrRequst22;
		public TextView title22;
		public TextView Detail22;
		public TextView liveOrRequst23;
		public TextView title23;
		public TextView Detail23;
		public TextView liveOrRequst24;
		public TextView title24;
		public TextView Detail24;
	}
	
	/**
	 * 设置文字，空字符串时隐藏
	 * @param textView
	 * @param str
	 */
	private void setText(TextView textView, String str){
		// str must not be null, since equals is called on it. Visibility is set in both branches
		// because a recycled TextView may have been hidden for an earlier row.
		if(!str.equals("")){
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);			
		} else
			textView.setVisibility(View.GONE);
	}
}
