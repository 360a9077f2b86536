/*
 * Serializable description of the programme on air. It holds id, name, introduction and start and
 * end times as strings, plus its past episodes as HistoryProgram items and its presenters as
 * DJInformation items.
 */
package InternetRadio.all.bean;

import java.io.Serializable;
import java.util.List;

public class ProgramBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 正在直播的节目id
     */
    public String id;
    /**
     * 正在直播的节目名称
     */
    public String programName;

    /**
     * 当前节目简介
     */
    public String introduction;
    /**
     * 节目开始时间
     */
    public String start_time;
    /**
     * 节目结束时间
     */
    public String end_time;

    /**
     * 当前节目历史节目列表
     */
    public List<HistoryProgram> historyPrograms;

    /**
     * 当前节目对应的主播列表
     */
    public List<DJInformation> dJs;

    public static ProgramBean parseJson(String jsonStr) {
        return null;
    }

}
