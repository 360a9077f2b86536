/*
 * Serializable summary of one play-history entry, stored in the history index.
 */
package cn.soltetro.utils;

import java.io.Serializable;

public class HistoryPlayData  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name = "";
	public String id = "";
    public String subText = "";
    public int time = 0;
    public Boolean isHaveDetail = false;
    public String filePath = "";
    public String type = "";//"radio"  "aod"   "album"  "record"
    
	/**
	 * Entries match on type, name and id only; o must be a HistoryPlayData.
	 */
	@Override
	public boolean equals(Object o) {
		HistoryPlayData d = (HistoryPlayData)o;
		return ((type.equals(d.type)) && (name.equals(d.name)) && (id.equals(d.id)));
	}
}
