package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

/**
 * 微信登录接口返回的数据
 */
public class WXLoginResult {
	/**
	 * Fields are assigned directly, and nothing here checks that token or user are present.
	 */
	public String openId;// 微信用户唯一标识 重要
	public String unionId;// 微信用户unionId 重要
	public String token;//登陆成功后 生成token
	public boolean registered;//该字段代表 用户是否注册该产品
	public String phone;//用户手机号
	public String name;// 用户昵称
	public String headImage;// 用户头像
	public User user;//用户信息
}
