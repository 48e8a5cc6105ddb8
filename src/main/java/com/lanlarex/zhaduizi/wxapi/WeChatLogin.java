/*
 * Runs the WeChat OAuth login for a Unity game and reports results to Unity as JSON strings
 * through the onLoginWeChat callback. LoginWeChat is the entry point. With no cached refresh
 * token, it sends an SDK authorization request. With a cached token, it rebuilds
 * WeChatHelper.m_accessTokenInfo from local storage and checks the access token online, falling
 * back to FreshAccessToken when the check fails. PullAccessToken exchanges an authorization code
 * for tokens. All HTTP calls run asynchronously on the shared OkHttpClient, and each successful
 * exchange or refresh overwrites WeChatHelper.m_accessTokenInfo and persists it via
 * SaveAccessInfo.
 */
package com.lanlarex.zhaduizi.wxapi;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.utility.helper.SendMsgUnity;
import com.utility.helper.ShareUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WeChatLogin {
	/*微信登录*/
	protected static String m_authState = null;
	/**
	 * Created lazily in LoginWeChat together with mGson. PullAccessToken and the other requests
	 * dereference both, so LoginWeChat must have run at least once before them.
	 */
	protected static OkHttpClient m_okHttpClient = null;
	protected static Gson mGson = null;

	@SuppressLint("NewApi")
	public static void LoginWeChat(String authState) {
		// The client and Gson are always created together, so checking only the client tells
		// whether both exist.
		if(m_okHttpClient == null) {
			m_okHttpClient =  new OkHttpClient();
			mGson =  new GsonBuilder().create();
		}
		m_authState = authState;
		/*有缓存的刷新令牌时先检查本地保存的授权信息, 过期则刷新*/
		String refreshToken= (String) ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_refresh_token", "");
		if(refreshToken == null || refreshToken.isEmpty()) {
			Log.v(SendMsgUnity.LOG_TAG, "WXReqLoginAuth");
			_LoginWeChat();
		} else {
			 String openId = (String)ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_open_id", "");
			 String accessToken = (String) ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_access_token", "");
			 // The token info is rebuilt before the async check because the check's success path
			 // and its refresh fallback read it from WeChatHelper.m_accessTokenInfo.
			 WeChatHelper.m_accessTokenInfo = new WeChatAccessToken();
			 WeChatHelper.m_accessTokenInfo.setAccessToken(accessToken);
			 WeChatHelper.m_accessTokenInfo.setOpenId(openId);
			 WeChatHelper.m_accessTokenInfo.setRefreshToken(refreshToken);
			 isAccessTokenExpired(accessToken, openId);
		}
	}
	
	/**
	 * Asks the WeChat app, through the SDK api, for snsapi_userinfo authorization tagged with the
	 * stored state; this method returns before any result exists.
	 */
	protected static void _LoginWeChat() {
		SendAuth.Req reqMsg = new SendAuth.Req();
		reqMsg.scope = "snsapi_userinfo";
		reqMsg.state = m_authState;
		WeChatHelper.api.sendReq(reqMsg);
	}
	
	@SuppressLint("NewApi")
	public static void PullAccessToken(String code) {
		 // Builds the authorization_code grant URL from WeChatHelper's app id and secret plus the
		 // given code.
		 String m_url =  "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeChatHelper.appId + "&secret=" + 
				         WeChatHelper.appSecret + "&code=" + code + "&grant_type=authorization_code";
		 final Request request = new Request
                 .Builder()
                 .url(m_url)
                 .build();

		 Call m_call = m_okHttpClient.newCall(request);
		 m_call.enqueue(new Callback() {
	                @Override
	                public void onFailure(Call call, IOException e) {
	                	// A transport failure is reported as errcode -100, so Unity can tell it
	                	// apart from server errors and from the -102 parse failure below.
	                	String jsonStr =  "{\"errcode\":\"-100\", \"errmsg\":\"网络连接错误\"}";
		        	    SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);	
	                }

	                @Override
	                public void onResponse(Call call, Response response) throws IOException {
	                	 // The body is read once here; JSON parsing below can throw, and the catch
	                	 // maps that to errcode -102.
	                	 String result = response.body().string();
	                	 try {  
							 JSONObject m_rsp = new JSONObject(result);
							 JSONObject m_ntf = new JSONObject();
							 // When WeChatHelper.ValidateSuccess accepts the body, the whole
							 // response is deserialized into WeChatAccessToken, saved, and its
							 // three tokens are forwarded with errcode 0; otherwise the server's
							 // errcode and errmsg are copied through.
							 if( WeChatHelper.ValidateSuccess(result) ) {
								 m_ntf.put("errcode", 0);
	                             m_ntf.put("errmsg", "登录成功");
	                             WeChatHelper.m_accessTokenInfo = mGson.fromJson(result, WeChatAccessToken.class);
	                             WeChatHelper.SaveAccessInfo(WeChatHelper.m_accessTokenInfo);
	                             m_ntf.put("access_token", WeChatHelper.m_accessTokenInfo.getAccessToken());
	                             m_ntf.put("refresh_token", WeChatHelper.m_accessTokenInfo.getRefreshToken());
	                             m_ntf.put("openid", WeChatHelper.m_accessTokenInfo.getOpenId());
	                             
							 } else {
								 m_ntf.put("errcode", m_rsp.get("errcode"));
	                             m_ntf.put("errmsg", m_rsp.get("errmsg"));
							 }
							 SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", m_ntf.toString());
	                	 }catch (Exception ex) { 
					         ex.printStackTrace();  
				        	 String jsonStr =  "{\"errcode\":\"-102\", \"errmsg\":\"json解析失败\"}";
				        	 SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);	
			        	}
	                }
	         });
	}
	
	/**
	 * Verifies the cached access token against the sns/auth endpoint and returns nothing. A token
	 * that passes ValidateSuccess is reported to Unity straight from the cached fields, while a
	 * rejected one triggers FreshAccessToken instead of an error message.
	 */
	private static void isAccessTokenExpired(String accessToken,String openid) {
			String m_url =  "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openid;
			final Request request = new Request
	                .Builder()
	                .url(m_url)
	                .build();

			Call m_call = m_okHttpClient.newCall(request);
	        m_call.enqueue(new Callback() {
	                @Override
	                public void onFailure(Call call, IOException e) {
	                	String jsonStr =  "{\"errcode\":\"-100\", \"errmsg\":\"网络连接错误\"}";
		        	    SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);	
	                }

	                @Override
	                public void onResponse(Call call, Response response) throws IOException {
						String result = response.body().string();

						try {
									// m_ntf is filled only on the success branch, so the log below
									// prints 0 on success and "null" when the refresh path was
									// taken.
									JSONObject m_ntf = new JSONObject();
									/*检查tokenAccessToken 是否过期*/
									 if(WeChatHelper.ValidateSuccess(result)){
										m_ntf.put("errcode", 0);
	                                    m_ntf.put("errmsg", "登录成功");
										m_ntf.put("access_token", WeChatHelper.m_accessTokenInfo.getAccessToken());
										m_ntf.put("refresh_token", WeChatHelper.m_accessTokenInfo.getRefreshToken());
										m_ntf.put("openid", WeChatHelper.m_accessTokenInfo.getOpenId());
										SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", m_ntf.toString());	
									 } else {
										 // FreshAccessToken builds its request from the refresh
										 // token in storage, and its own callback sends the
										 // message to Unity.
										 FreshAccessToken(WeChatHelper.m_accessTokenInfo.getAccessToken());
									 }
									 Log.e(SendMsgUnity.LOG_TAG, String.valueOf(m_ntf.opt("errcode")));
								} catch (Exception e) {
									// Errors on this path use -101, the same code as
									// FreshAccessToken, unlike -102 in PullAccessToken.
									String jsonStr =  "{\"errcode\":\"-101\", \"errmsg\":\"json解析失败\"}";
									SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);	
								}
						}
			});
	}
	
	@SuppressLint("NewApi")
	private static void FreshAccessToken(String oldToken) {
		String refreshToken= (String) ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_refresh_token", "");
		if(refreshToken != null && !refreshToken.isEmpty()) {
			// The refresh_token grant URL carries only the app id and the refresh token, not the
			// secret.
			String m_url =  "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + 
		    WeChatHelper.appId + "&grant_type=refresh_token" + "&refresh_token=" + refreshToken;
			final Request request = new Request
	                .Builder()
	                .url(m_url)
	                .build();

			Call m_call = m_okHttpClient.newCall(request);
	        m_call.enqueue(new Callback() {
	                @Override
	                public void onFailure(Call call, IOException e) {
	                	String jsonStr =  "{\"errcode\":\"-100\", \"errmsg\":\"网络连接错误\"}";
		        	    SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);	
	                }

	                @Override
	                public void onResponse(Call call, Response response) throws IOException {
	                	String result = response.body().string();
	                	try {
							JSONObject m_rsp = new JSONObject(result);
							 JSONObject m_ntf = new JSONObject();
							 if(WeChatHelper.ValidateSuccess(result)) {
								 // A successful refresh replaces the in-memory token info before
								 // saving, so later reads of WeChatHelper.m_accessTokenInfo see
								 // the new tokens.
								 WeChatHelper.m_accessTokenInfo = mGson.fromJson(result, WeChatAccessToken.class);
								 WeChatHelper.SaveAccessInfo(WeChatHelper.m_accessTokenInfo);
								 m_ntf.put("errcode", 0);
	                             m_ntf.put("errmsg", "登录成功");
	                             m_ntf.put("access_token", WeChatHelper.m_accessTokenInfo.getAccessToken());
	                             m_ntf.put("refresh_token", WeChatHelper.m_accessTokenInfo.getRefreshToken());
	                             m_ntf.put("openid", WeChatHelper.m_accessTokenInfo.getOpenId());
							 } else {
								 // getInt, unlike get in PullAccessToken, throws when errcode is
								 // missing or not numeric, which lands in the -101 catch.
								 m_ntf.put("errcode", m_rsp.getInt("errcode"));
	                             m_ntf.put("errmsg", m_rsp.get("errmsg"));
							 }
							 SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", m_ntf.toString());
						} catch (Exception e) {
							e.printStackTrace();
							String jsonStr =  "{\"errcode\":\"-101\", \"errmsg\":\"json解析失败\"}";
							SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);		
						}
	                }
	         });
		}
		else {
			String jsonStr =  "{\"errcode\":\"-101\", \"errmsg\":\"请重新授权\"}";
			SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", jsonStr);
			WeChatHelper.LogoutWeChat();
		}	
	}
}
