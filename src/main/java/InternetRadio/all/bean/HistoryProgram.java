/*
 * Serializable record of one past episode: its id, name, broadcast channel and recorded duration,
 * kept in public fields. ProgramBean holds a list of these.
 */
package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * 节目的某一期
 */
public class HistoryProgram implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 当期节目编号
     */
    public String id;
    /**
     * 当期节目名称
     */
    public String program_name;
    /**
     * 当期节目播出频率
     */
    public String channel_name;
    /**
     * 当期节目录播时间
     */
    public long duration_time;

    public static HistoryProgram parseJson(String jsonStr) {
        return null;
    }
}
