/*
 * Holds the tokens that WeChat's OAuth endpoints return. Gson fills the three fields by their JSON
 * keys and skips other keys such as expires_in. WeChatHelper.SaveAccessInfo stores each field
 * under its own preference key.
 */
package com.lanlarex.zhaduizi.wxapi;

import com.google.gson.annotations.SerializedName;

public class WeChatAccessToken {
	@SerializedName("access_token")
	private String m_accessToken;
	@SerializedName("refresh_token")
	private String m_refreshToken;
	@SerializedName("openid")
	private String m_openId;

	public String getAccessToken() {
		return m_accessToken;
	}

	public void setAccessToken(String accessToken) {
		m_accessToken = accessToken;
	}

	public String getRefreshToken() {
		return m_refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		m_refreshToken = refreshToken;
	}

	public String getOpenId() {
		return m_openId;
	}

	public void setOpenId(String openId) {
		m_openId = openId;
	}
}
