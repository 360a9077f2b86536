/*
 * Keeps three server-supplied configuration strings in a process-wide singleton and persists them
 * by Java serialization to ConfigUrlData.dat under the application file path. The private
 * constructor loads any saved copy. Each setter stores a new value and rewrites the whole object
 * to disk, but only when the value is non-empty and differs from the current one.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 系统配置接口 配置对所有url的请求 服务器端配置。下次refresh时生效。
 */

public class ConfigUrlData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static ConfigUrlData gConfigUrlData = null;

	/**
	 * The first call builds the instance, which triggers the disk load in the constructor.
	 */
	public static ConfigUrlData getInstance() {
		if (gConfigUrlData == null) {
			
			gConfigUrlData = new ConfigUrlData();
		}
		return gConfigUrlData;
	}

	private String m_category_root = ""; // 二级分类接口名
	private String m_play_pages = ""; // 推荐播放页面地址
	private String m_recommend_page_list = ""; // 推荐列表接口类型
	/**
	 * Set in loadData. It is not copied from the loaded object, so the current path always comes
	 * from gFilePath.
	 */
	private String mSavePath; // 访问cache

	private ConfigUrlData() {
		
		loadData();
	}

	public String getM_category_root() {
		return m_category_root;
	}

	public String getM_play_pages() {
		return m_play_pages;
	}

	public String getM_recommend_page_list() {
		return m_recommend_page_list;
	}

	// load cahce
	private void loadData() {
		mSavePath = SolteTroApplication.gFilePath + "ConfigUrlData.dat";
		// If the load yields null, the three strings keep their initial empty values.
		ConfigUrlData data = (ConfigUrlData) ObjectUtils.loadObjectData(mSavePath);
		
		if (data != null){
			
			m_recommend_page_list = data.m_recommend_page_list;
			m_category_root = data.m_category_root;
			m_play_pages = data.m_play_pages;
			
		}
	}

	// save data
	private void saveData() {
		ObjectUtils.saveObjectData(this, mSavePath);
	}

	public void setM_category_root(String v) {
		// A null or empty v, or a value equal to the current one, changes nothing and writes
		// nothing. Otherwise the whole object is saved again.
		if (!TextUtils.isEmpty(v) && m_category_root != null && !m_category_root.equals(v)) {
			 
			m_category_root = v;
			saveData();
		}
	}
 
	public void setM_play_pages(String v) {
		if (!TextUtils.isEmpty(v) && m_play_pages != null && !m_play_pages.equals(v)) {
			 
			m_play_pages = v;
			saveData();
		}
	}

	public void setM_recommend_page_list(String v) {
		if (!TextUtils.isEmpty(v) && m_recommend_page_list != null && !m_recommend_page_list.equals(v)) {
			 
			m_recommend_page_list = v;
			saveData();
		}
	}
 
}
