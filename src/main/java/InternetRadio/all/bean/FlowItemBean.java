/*
 * Holds one day's traffic totals, split into mobile and wifi bytes.
 */
package InternetRadio.all.bean;

/**
 * 一天的流量记录(字节): G23 为 2G/3G, Wifi 为 wifi, Date 为 yyyy-MM-dd
 */
public class FlowItemBean {
	public String Date = "";
	public double G23 = 0;
	public double Wifi = 0;
}
