/*
 * Serializable, unified form of a playable item. play_type holds one of the three type constants
 * declared at the end. Which of djs or link_url applies depends on that type.
 */
package InternetRadio.all.bean;

import cn.soltetro.protocol.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 将不同类型的栏目数据转化成UI 能够理解的 统一数据,注意，这里的数据没有带多套实体类，所以节目单页面用到的实体类没有提取出来
 */
public class PlayData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 节目类型：1--点播 2--直播 3--AnyRadio录制接口
     */
    public int play_type;
    /**
     * The channel fields start empty, while the file path, file name, djs and link_url start null
     * until filled.
     */
    public String channel_id = "";
    public String channel_name = "";
    public String playFilePath;
    public String playFileName;
    /**
     * 点播、录制接口所用字段
     */
    public ArrayList<BaseData> djs;
    /**
     * 直播所用字段
     */
    public String link_url;//链接地址(跳转功能)

    /**
     * 节目类型：1--点播 2--直播 3--AnyRadio录制接口
     */
    public static final int DEAMND_TYPE = 1;
    public static final int LIVE_TYPE = 2;
    public static final int RECORD_TYPE = 3;

}
