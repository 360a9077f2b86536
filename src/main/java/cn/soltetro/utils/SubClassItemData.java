/*
 * Serializable record of a recently opened category: its title, id and URL.
 */
package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 最近打开的分类
 */
public class SubClassItemData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title = "";
	public String id = "";
	public String url = "";
}
