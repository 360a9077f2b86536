/*
 * Inflates the ad layout into this view, keeps the ad container hidden until there is an ad, and
 * shows one ad location at a time. showAd reads the cached AdData for a location. A type 1 ad is
 * drawn at once with an optional browser link. A type 2 ad starts a RealAdProtocol request whose
 * messages reach the handler built in newAdHandler. adData and realAdProtocol are shared by
 * showAd, the handler and the close button, which relies on showAd having set them first.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AccessAdProtocol;
import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RealAdData;
import cn.soltetro.protocol.RealAdProtocol;
import cn.soltetro.protocol.UploadAccessAdData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

/**
 * Shows one ad slot from R.layout.adlayout. Type 1 ads come ready from SolteTroApplication; type 2
 * ads are fetched through RealAdProtocol and arrive via mAdHandler. Display, close and click are
 * each reported through upLoadAdAction.
 */
public class AdView extends LinearLayout 
{
	public static final String AD_LOC_ID_01 = "86001";
	public static final String AD_LOC_ID_02 = "86002";
	public static final String AD_LOC_ID_03 = "86003";
	public static final String AD_LOC_ID_04 = "86004";
	public static final String AD_LOC_ID_05 = "86005";
	public static final String AD_LOC_ID_06 = "86006";
	public static final String AD_LOC_ID_07 = "86007";
	public static final String AD_LOC_ID_08 = "86008";
	
	
	/**
	 * RelativeLayoutAdTotal is the outer container switched between VISIBLE and GONE;
	 * layout_ad_wrapper is the area that receives the click-through listener.
	 */
	private RelativeLayout RelativeLayoutAdTotal = null;
	private RelativeLayout layout_ad_wrapper = null;
	private Button CancelADS = null;
	private ImageView iv_ad = null;
	/**
	 * Holds the ad last read by showAd; it is cleared after a type 1 click, so a later close press
	 * sends no statistics for that ad.
	 */
	public AdData adData = null;
	/**
	 * Holds the request of the latest type 2 ad; the handler and the close button read
	 * getRealAdData from it, and clearAdData releases it.
	 */
	public RealAdProtocol realAdProtocol = null;
	public AccessAdProtocol accessAdProtocol = null;

	/**
	 * Created by initAd during construction, so getRealOnTimeAd always binds its request to a
	 * non-null handler.
	 */
	private Handler mAdHandler;
	private Context mContext;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public AdView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Inflating with this as root attaches adlayout's views as children; initAd must run
	 * afterwards or its findViewById lookups find nothing.
	 */
	private void init(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.adlayout, this);
		initAd();
	}
	/**
	 * 展示广告，实时广告（ad_type == 2）会自动调用getRealOnTimeAd方法
	 * @param locId
	 */
	public void showAd(String locId){
		// 读取广告数据
		adData = SolteTroApplication.getAdData(locId);
		
		// A location with no cached data hides the container, removing any ad still on screen.
		if (adData != null)
		{
			if(adData.ad_type == 1) 	
			{
				String ad_pic_url = adData.ad_pic;
				CommUtils.adjustAdHeight(mContext, iv_ad);
				SolteTroApplication.getFinalBitmap().displayNODefualtImage(iv_ad, ad_pic_url, 0, null, R.drawable.pic_default);
				RelativeLayoutAdTotal.setVisibility(View.VISIBLE);
				// The display is reported with action code 0 as soon as the container becomes
				// visible.
				upLoadAdAction(adData.ad_id , 0 , "");
				final String ad_url = adData.ad_url;
				// When ad_url is empty, no new listener is set on the wrapper.
				if (!TextUtils.isEmpty(ad_url))
				{
					layout_ad_wrapper.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							Intent browserIntent = new Intent();
							browserIntent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(ad_url);
							browserIntent.setData(content_url);
							mContext.startActivity(browserIntent);
							
							//上传统计数据
							upLoadAdAction(adData.ad_id , 3 , "");
							//清除广告数据
							SolteTroApplication.clickAdData(adData);
							// The ad is passed to clickAdData and then dropped here, so the close
							// button no longer sees it.
							adData = null;
							RelativeLayoutAdTotal.setVisibility(View.GONE);
						}
					});
					
				}
			}
			else if(adData.ad_type == 2)
			{
				// Nothing is shown yet; the container becomes visible only when the handler
				// receives message 1.
				getRealOnTimeAd(locId);
			}
		} 
		else 
		{
			RelativeLayoutAdTotal.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取实时广告，由showAd自动调用
	 * @param locId
	 */
	private void getRealOnTimeAd(String locId)
	{
		// Each call replaces realAdProtocol with a new request bound to mAdHandler.
		realAdProtocol = new RealAdProtocol(null, mAdHandler, null);
		realAdProtocol.setShowWaitDialogState(false);// 下载无需进度对话框
		realAdProtocol.refresh(locId);
	
	}
	/**
	 * 统计 广告被点击时，也要调用此方法。
	 * @param aid
	 * @param aot  0显示，1消失 ，2点击叉号，3点击广告内容
	 * @param add
	 */
	public void upLoadAdAction(String aid, int aot ,  String add){
		UploadAccessAdData upload = new UploadAccessAdData();
		upload.rtp = getType();
		upload.aid = aid;
		// aot is the action code (0 shown, 2 close button, 3 content click); rtp comes from the
		// current play type.
		upload.aot = aot;
		// rid is the current play item's id, empty when nothing has been played yet.
		GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
		upload.rid = cur == null ? "" : cur.id;
		upload.add = add;
		
		/**
		 * 上传统计
		 */
		accessAdProtocol = new AccessAdProtocol(null, null, null);
		accessAdProtocol.setShowWaitDialogState(false);// 下载无需进度对话框
		accessAdProtocol.refresh(upload);
	}
	/**
	 * Maps PlayManager's play type to a label: 1 radio, 2 chapter, 3 aod or localfile depending on
	 * the current AodData, 4 record. Any other value gives an empty string.
	 */
	private String getType(){
		String result = "";
		PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case 1:
			result = "radio";
			break;
		case 3:
			AodData aodData = (AodData)pm.getCurPlayData();
			if(aodData.isLocalFile())
				result = "localfile";
			else
				result = "aod";
			break;
		case 2:
			result = "chapter";
			break;	
		case 4:
			result = "record";
			break;	
		}
		return result;
	}
	/**
	 * Releases the type 2 request's activities and handlers; adData is left as it is.
	 */
	public void clearAdData()
	{
		RelativeLayoutAdTotal.setVisibility(View.GONE);
		if (realAdProtocol != null)
		{
			realAdProtocol.delAllActivity();
			realAdProtocol.delAllHandler();
			realAdProtocol = null;
		}
	}
	
	public void newAdHandler()
	{
		mAdHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows the container and reports the real-time ad as displayed, using its ad_add
				// as the extra field.
				case 1:

					RelativeLayoutAdTotal.setVisibility(View.VISIBLE);
					//开始统计广告数据。
					if (realAdProtocol != null)
					{
						final RealAdData realAdData = realAdProtocol.getRealAdData();
						if (realAdData != null)
						{
							upLoadAdAction(realAdData.ad_id,0, realAdData.ad_add);
						}
					}
					break;
				// Loads the image and sets the click listener, but visibility is left to message
				// 1.
				case RealAdProtocol.MSG_WHAT_OK:

					if (realAdProtocol != null)
					{
						final RealAdData realAdData = realAdProtocol.getRealAdData();
						if (realAdData != null)
						{
							String ontime_ad_pic_url = realAdData.ad_pic;
							CommUtils.adjustAdHeight(mContext, iv_ad);
							CommUtils.SetImage(iv_ad, ontime_ad_pic_url);
							
							layout_ad_wrapper.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) 
								{
									Intent browserIntent = new Intent();
									browserIntent.setAction(Intent.ACTION_VIEW);
									// With no URL the click does nothing: no browser, no report,
									// and the ad stays visible.
									if (realAdData.ad_url == null || "".equals(realAdData.ad_url))
									{
										return;
									}
									Uri content_url = Uri.parse(realAdData.ad_url);
									browserIntent.setData(content_url);
									mContext.startActivity(browserIntent);
									// 上传统计数据
									upLoadAdAction(realAdData.ad_id , 3 , realAdData.ad_add);
									LogUtils.DebugLog("被点击的实时广告的id  ="+realAdData.ad_id);
									// Unlike the type 1 click, adData is kept and
									// SolteTroApplication is not told about the click.
									RelativeLayoutAdTotal.setVisibility(View.GONE);
								}
							});
							
							
						}
					}
					break;
				}
				
			}
		};
	}
	
	
	public void initAd(){
		RelativeLayoutAdTotal = (RelativeLayout) this.findViewById(R.id.RelativeLayoutAdTotal);
		layout_ad_wrapper = (RelativeLayout) this.findViewById(R.id.RelativeLayoutAdView);
		CancelADS = (Button) this.findViewById(R.id.CancelADSButton);
		iv_ad = (ImageView) this.findViewById(R.id.iv_ad);
		// Hidden until showAd or the handler makes it visible.
		RelativeLayoutAdTotal.setVisibility(View.GONE);
		newAdHandler();
		//点击隐藏广告
		CancelADS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RelativeLayoutAdTotal.setVisibility(View.GONE);
				// The close press reports action code 2. For type 2, the ad id and ad_add are read
				// from realAdProtocol. Both types then call closeAdData.
				if (adData != null)
				{
					if(adData.ad_type == 1) {
						// 统计消失广告数据
						upLoadAdAction(adData.ad_id, 2 , "");
						// 清除广告数据。
						SolteTroApplication.closeAdData();
					} else if (adData.ad_type == 2) {
						// 统计消失广告数据
						upLoadAdAction(realAdProtocol.getRealAdData().ad_id, 2 , realAdProtocol.getRealAdData().ad_add);
						// 清除广告数据。
						SolteTroApplication.closeAdData();
					}
				}
			}
		});
		
	}
	
}
