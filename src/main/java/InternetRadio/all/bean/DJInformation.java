/*
 * Serializable holder for one presenter: name, signed and gender flags, photo link and biography,
 * all set and read as public fields. ProgramBean keeps a list of these.
 */
package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * 介绍当前节目DJ的信息
 */
public class DJInformation implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * DJ名字
     */
    public String dj_name;
    /**
     * 是否是签约DJ true:签约，false:非签约---服务器数据这里是用的String
     */
    public boolean isStar;
    /**
     * DJ性别 true:男，false:女---服务器数据这里是用的String
     */
    public boolean isMale;
    /**
     * DJ头像下载链接
     */
    public String photo_url;
    /**
     * DJ个人简介
     */
    public String introduction;

    public static DJInformation parseJson(String jsonStr) {
        return null;
    }
}
