/*
 * Carries the old and new password strings sent by UpUserPasswordPage.
 */
package cn.soltetro.protocol;

/**
 * 修改密码的参数: 旧密码、新密码
 */
public class UploadUserPasswordData {
	public String opw = "";
	public String npw = "";
}
