/*
 * Holds one ad's id, picture, link and area tag as strings that start empty. restore() sets all
 * four back to empty and isRestored() checks that all four are empty, so a new bean already reads
 * as restored.
 */
package InternetRadio.all.bean;

public class OnTimeAdBean
{

    public OnTimeAdBean()
    {
    }

    /**
     * 广告id
     */
    public String ad_id = "";

    /**
     * 广告图片
     */
    public String ad_pic = "";

    /**
     * 广告链接
     */
    public String ad_url = "";

    /**
     * add字段，标示adv的分区
     */
    public String ad_add = "";

    @Override
    public String toString()
    {
        return "ad_id=" + ad_id + ";  ad_pic=" + ad_pic + ";  ad_url="
                + ad_url + ";  ad_add=" + ad_add;
    }

    /**
     * 设置成restore状态
     */
    public void restore()
    {
        ad_id = "";
        ad_pic = "";
        ad_url = "";
        ad_add = "";
    }

    /**
     * 判断是不是在restore状态下
     * 
     * @return
     */
    public boolean isRestored()
    {
        // "".equals is used so a field set to null counts as not restored instead of throwing.
        return "".equals(ad_id) && "".equals(ad_pic) && "".equals(ad_url)
                && "".equals(ad_add);
    }

}
