/*
 * Keeps WeChat state that the wxapi classes share in static fields. Init sets the app credentials
 * and the SDK handle api, which WXEntryActivity uses. Saved tokens live in preferences through
 * SaveAccessInfo, and LogoutWeChat clears both the cached token and those keys.
 */
package com.lanlarex.zhaduizi.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.utility.helper.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHelper {
	public static String appId = null;
	public static String appSecret = null;
	public static IWXAPI api = null;
	public static WeChatAccessToken m_accessTokenInfo = null;

	/*Unity 先调用: 设置应用的 appId 与 appSecret 并向微信注册*/
	public static void Init(String m_appId, String m_appSecret) {
		appId = m_appId;
		appSecret = m_appSecret;
		// Uses UnityPlayer.currentActivity as the context, so it must be set before Init.
		api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, appId, true);
		api.registerApp(appId);
	}

	/*微信返回的 JSON 没有 errcode 或 errcode 为 0 时成功*/
	public static boolean ValidateSuccess(String json) throws JSONException {
		// For example, {"errcode":40029,...} gives false, a token body with no errcode gives true,
		// and text that is not JSON throws JSONException.
		return new JSONObject(json).optInt("errcode", 0) == 0;
	}

	public static void SaveAccessInfo(WeChatAccessToken token) {
		ShareUtils.putValue(UnityPlayer.currentActivity, "key_wechat_access_token", token.getAccessToken());
		ShareUtils.putValue(UnityPlayer.currentActivity, "key_wechat_refresh_token", token.getRefreshToken());
		ShareUtils.putValue(UnityPlayer.currentActivity, "key_wechat_open_id", token.getOpenId());
	}

	public static void LogoutWeChat() {
		m_accessTokenInfo = null;
		/*空令牌的 null 值会删除保存的键*/
		SaveAccessInfo(new WeChatAccessToken());
	}
}
