/*
 * Inflates the category screen's views from CategoryData: a title header, a clickable item showing
 * name and logo, and an empty placeholder.
 */
package cn.soltetro.utils;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.CategoryData;

public class GetView {
	public static View getTitleView(CategoryData data , Context context){
		View view = View.inflate(context, R.layout.classify_mian_title, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(data.name);
		return view;
	}
	
	
	public static View getView(final CategoryData data , final Context context){
		View view =  View.inflate(context, R.layout.classify_mian_item, null);
		
		Button click = (Button) view.findViewById(R.id.click_item);
		TextView title = (TextView) view.findViewById(R.id.name);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		
		title.setText(data.name);
		// The logo is square at a fifth of screen width; for example, 1080 px wide gives 216 by
		// 216.
		int w = CommUtils.getScreenWidth() / 5;
		CommUtils.SetImage(logo, data.logo,w,w);
		click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		// Records the chosen category, refreshes the main activity's left side, then runs
        		// the category's own click action; context must be a SolteTroMainActivity or the
        		// cast fails.
        		SubClassRecord subdata = new SubClassRecord();		            		
        		subdata.addRecord(data.name, data.id, data.url);
        		((SolteTroMainActivity)context).refreshLeft();
				data.onClick(context);
			}
		});
		return view;
	}
	
	/**
	 * data is unused; the view is inflated with the application context.
	 */
	public static View getNullView(CategoryData data){
		View view = View.inflate(SolteTroApplication.mContext, R.layout.classify_mian_item_null, null);
		return view;
	}
}
