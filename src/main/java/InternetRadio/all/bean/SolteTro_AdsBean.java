/*
 * Serializable ad entry that holds its link, an action string and a duration, all as strings that
 * start empty.
 */
package InternetRadio.all.bean;

import java.io.Serializable;

public class SolteTro_AdsBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 每条广告的实体
    public String ad_url = "";

    public String ad_action = "";

    // 广告时长
    public String duration = "";
}
