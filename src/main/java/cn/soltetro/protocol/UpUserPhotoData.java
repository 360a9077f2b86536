/*
 * Carries the three photo strings that upUserPhotoPage sends.
 */
package cn.soltetro.protocol;

/**
 * 上传头像的参数: 图片内容(Base64)与扩展名, 或预定义头像的id
 */
public class UpUserPhotoData {
	public String phc = "";
	public String phe = "";
	public String phd = "";
}
