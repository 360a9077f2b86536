/*
 * Lets the user enter a stream address and an optional name, then saves them as a custom station
 * in the favorites file. onCreate picks a layout by screen orientation, InitView sets the title
 * and the help prompt, and Listener connects the add button to AddRadio. AddRadio checks the
 * address, uses isSameData to refuse an address already in favorites, builds a RadioItemBean whose
 * id comes from getChannelID, saves it and closes the activity on success.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.Calendar;
import java.util.Vector;

public class CustomRadio extends BaseSecondFragmentActivity {

    private EditText RadioName ;
    private EditText RadioAddress ;
    private Button AddedButton ;
    private String  strAddedAddress  = "" ;
    private String  strAddedName = "" ;
    private TextView prompt;
    private SecondActivityTitleFragment fragment ;

    private ScrollView ScrollView01;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A false orientation flag selects the landscape layout and a true one the portrait
        // layout; both layouts must contain every view id looked up in InitView and AddRadio.
        if (!SolteTroApplication.getScreenOrientation()) {
            setContentView(R.layout.custom_radio_landspace);
        } else if (SolteTroApplication.getScreenOrientation()) {
            setContentView(R.layout.custom_radio);
        }

        InitView() ;
        Listener() ;
    }

    private void InitView()
    {
        fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.title);
        fragment.setTitleText(getString(R.string.add_custom_radio));
        AddedButton  = (Button)findViewById(R.id.AddButton) ;
        prompt = (TextView) findViewById(R.id.prompt);
        ScrollView01 = (ScrollView)findViewById(R.id.ScrollView01);

        // The help prompt joins five string resources with newlines, one per line, in the order
        // title, mms, http, rtsp, sub.
        String promptStr=getString(R.string.addradio_title)+"\n" + getString(R.string.addradio_mms)+"\n"+getString(R.string.addradio_http)+"\n"+getString(R.string.addradio_rtsp)+"\n"+getString(R.string.addradio_sub);

        prompt.setText(promptStr);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void Listener()
    {
        View.OnTouchListener OnTouchListener=new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(v.getId()){
                    case R.id.BtnBack:
                        if(event.getAction()==MotionEvent.ACTION_DOWN){
                            CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
                        }else if(event.getAction()==MotionEvent.ACTION_UP){
                            CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
                        }
                        break;
                }

                return false;
            }
        };
        AddedButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                AddRadio() ;
            }

        });

        // CustomRadio declares no touch listener of its own, so passing this compiles only because
        // the base class is a View.OnTouchListener; that base class handles the scroll view's
        // touches.
        ScrollView01.setOnTouchListener(this);


    }

    /**
     * Both fields are read again on each click, so edits made after a failed attempt are used. The
     * failure paths only show a toast and leave the activity open for correction; only a
     * successful save finishes it.
     */
    public void AddRadio()
    {
        //获取页面的两个EditText对象
        RadioName = (EditText)findViewById(R.id.radioname_id) ;
        strAddedName = RadioName.getText().toString();

        RadioAddress = (EditText)findViewById(R.id.radioaddress_id);
        strAddedAddress = RadioAddress.getText().toString();

        // 验证URL是否合法
        boolean isRight=CommUtils.isUrl(strAddedAddress.toLowerCase());

        // Only a lowercased copy is validated; the address that is stored and compared for
        // duplicates keeps the casing the user typed.
        if(!isRight){
            LogUtils.ShowToast(CustomRadio.this,getString(R.string.address_error),Toast.LENGTH_LONG);
        }else{
            if(TextUtils.isEmpty(strAddedName)||strAddedName.length()<=0){
                strAddedName=strAddedAddress;
            }
            String name= isSameData(strAddedAddress); //判断是否已经添加过了

            // isSameData returns null when it finds no match, and TextUtils.isEmpty treats null as
            // empty, so that case takes the add branch.
            if(TextUtils.isEmpty(name)){
                // 如果没有添加过,则进行添加
                RadioItemBean tmpItem = new RadioItemBean() ;
                tmpItem.ChannelID = getChannelID() ;
                tmpItem.ChannelName = strAddedName;
                tmpItem.ChannelEnName = strAddedName;
                tmpItem.ChannelContent = "";
                tmpItem.ChannelAreas = "";
                tmpItem.ChannelAddress = strAddedAddress ;
                tmpItem.ChannelType = "";
                tmpItem.ChannelHeat = "";
                // A user-entered stream has no catalog data, so the text fields stay blank, both
                // rates are "0" and ChannelAvailable is "1".
                tmpItem.ChannelSampleRate = "0";
                tmpItem.ChannelBitRate = "0";
                tmpItem.ChannelAreasNew = "";
                tmpItem.ChannelAvailable = "1";
                tmpItem.FMChannelName = "";

                // A negative return means the save failed; any other value counts as success.
                int ret = CommUtils.AddChanneltoFavorateFile(tmpItem);
                if(ret<0)
                    LogUtils.ShowToast(CustomRadio.this,getString(R.string.Select_Save_Failed),Toast.LENGTH_LONG);
                else{
                    LogUtils.ShowToast(CustomRadio.this,getString(R.string.Select_Save_Succeed),Toast.LENGTH_LONG);
                    ActivityUtils.finishActivity(CustomRadio.this);
                }

            }else{
                // 已经有添加过的了,则不予进行添加
                LogUtils.ShowToast(CustomRadio.this,getString(R.string.custom_radio_exits)+"\n" +name+","+getString(R.string.custom_radio_no_repeat),Toast.LENGTH_LONG);
            }
        }


    }
    /**
     * 是否已经存在给出的地址
     * @param url
     * @return 存在,则返回所给相同地址的电台名字,不存在则返回null
     */
    private String isSameData(String url){


        Vector<RadioItemBean> data = CommUtils.ReadFavorates();
        if(data!=null&&data.size()>0) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).ChannelAddress.equals(url)) {
                    return data.get(i).ChannelName;
                }
            }
            return null;

        } else {

            return null;
        }
    }

    /** 计算自定义电台的唯一id
     */
    private String getChannelID(){
        // The id is the current time in milliseconds passed through long2String, so two stations
        // added in the same millisecond would get the same id.
        Calendar c1 = Calendar.getInstance();
        long curTime = c1.getTime().getTime();
        LogUtils.DebugLog("添加的默认电台id : " + curTime);

        return CommUtils.long2String(curTime);
    }

}
