/*
 * Common id, name and url fields, which all start as empty strings rather than null.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * 数据基类: id、名称、地址
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String url = "";
}
