/*
 * Station list entry extending GeneralBaseData. It holds channel, programme, presenter and display
 * fields as strings that start empty. It converts to and from RadioData by copying only id, name
 * and address, plus the logo in the RadioData-to-bean direction; all other fields are left out or
 * keep their defaults.
 */
package InternetRadio.all.bean;

import android.content.Context;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;

public class RadioItemBean extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /**
     * The only numeric field; it is 0 until set, and neither conversion touches it.
     */
    public int play_type;
    public String ChannelID = "";
    public String ChannelName = "";// 电台名字
    public String ChannelEnName = "";
    public String ChannelContent = "";
    public String ChannelAreas = "";
    public String ChannelAddress = "";// 电台地址
    public String ChannelType = "";
    public String ChannelHeat = "";
    public String ChannelDesc = "";
    public String ChannelSampleRate = "";
    public String ChannelBitRate = "";
    public String ChannelAreasNew = "";
    public String ChannelSubName = "";
    public String ChannelAvailable = "";
    public String FMChannelName = "";// FM电台名称
    public String RadioLogo = "";
    //电台类型 {101,102} 101是直播，102是AnyVoice
    public String Type = "";
    //节目单ID
    public String ProgrammeID = "";

    public String ProgrammeName = ""; // 节目名称
    public String ProgrammeEname = ""; // 英文名称
    public String ProgrammeStartTime = ""; // 节目开始时间
    public String ProgrammeEndTime = ""; // 节目结束时间
    public String CurrentDate = "";

    //------------------------------
    /**
     * 节目简介
     */
    public String program_intro = "";
    /**
     * 主持人头像
     */
    public String dj_photo = "";
    /**
     * 主持人简介
     */
    public String dj_intro = "";
    /**
     * 主持人名字
     */
    public String dj_name = "";
    /**
     * 主持人ID
     */
    public String dj_id = "";

    public String RadioNum = "";


    //--------------------------------节目单2

    /**
     * 展示类型 1 banner; 2 电台列表; 3 节目单; 10 收藏电台
     */
    public String show_type = "";
    /**
     * 图片地址（show_type=1的话）
     */
    public String pic_url = "";
    /**
     * 链接地址(跳转功能)
     */
    public String link_url = "";

    /**
     * 提示文字(跳转功能)
     */
    public String hint_text = "";


    /**
     * 作者(语音台  专用)
     */
    public String author = "";


    /**
     * 简介(语音台  专用)
     */
    public String intro = "";

    /**
     * Static form of the instance method below; d must not be null.
     */
    public static RadioData convert2RadioData(RadioItemBean d) {
        return d.convert2RadioData();
    }

    /**
     * Copies ChannelID to id, ChannelName to name and ChannelAddress to url. RadioLogo is not
     * copied, so a bean turned into RadioData and back loses its logo.
     */
    public RadioData convert2RadioData() {
        RadioData d = new RadioData();
        d.id = ChannelID;
        d.name = ChannelName;
        d.url = ChannelAddress;
        return d;
    }

    /**
     * data must not be null. Its null values are copied as they are, so the bean's empty-string
     * defaults are replaced by null in that case. Every field not listed here keeps its default.
     */
    public static RadioItemBean convert2RadioItemBean(RadioData data) {
        RadioItemBean d = new RadioItemBean();
        d.ChannelID = data.id;
        d.ChannelName = data.name;
        d.ChannelAddress = data.url;
        d.RadioLogo = data.logo;
        return d;
    }

    @Override
    public String getKey() {
       return null;
    }

    @Override
    public void onClick(Context context) {

    }

}
