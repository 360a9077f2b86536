/*
 * Plain serializable record of free-flow subscription fields. Strings default to empty rather than
 * null, and isOrder defaults to false.
 */
package cn.soltetro.FreeFlow;

import java.io.Serializable;

/**
 * 免流量订购数据(存在freeflow.dat)
 */
public class FreeFlowBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String usermob = ""; // 手机号
	public String flowwarn = "";
	public boolean isOrder = false;
	public String key = ""; // 鉴权后的密钥
	public String channel = "";
	public String memberid = "";
	public String pwd = "";
	public String apid = "";
	public String app = "";
	public String syncurl = "";
	public String timeStamp = "";
	public String response = "";
}
