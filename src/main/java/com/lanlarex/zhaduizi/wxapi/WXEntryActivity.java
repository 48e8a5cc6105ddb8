/*
 * Receives WeChat's answer to a login request: a successful auth answer's code goes to WeChatLogin
 * to be traded for tokens, and any other answer reaches Unity as an error.
 */
package com.lanlarex.zhaduizi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.utility.helper.SendMsgUnity;

import org.json.JSONObject;

/*微信回调: 授权成功时用 code 换取令牌*/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs WeChatHelper.Init to have set api first; the SDK reads the launching intent and
		// calls onResp here.
		WeChatHelper.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WeChatLogin.PullAccessToken(((SendAuth.Resp) resp).code);
		} else {
			try {
				JSONObject m_ntf = new JSONObject();
				m_ntf.put("errcode", resp.errCode);
				m_ntf.put("errmsg", resp.errStr);
				// For example, errCode -2 with errStr "cancelled" sends
				// {"errcode":-2,"errmsg":"cancelled"} to onLoginWeChat.
				SendMsgUnity.SendMsgToUnity(WeChatConstant.m_CallbackWrapper, "onLoginWeChat", m_ntf.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Closes the activity on both paths.
		finish();
	}
}
