/*
 * Names the Unity game object that receives WeChat login results.
 */
package com.lanlarex.zhaduizi.wxapi;

public class WeChatConstant {
	public static String m_CallbackWrapper = "WeChatCallbackWrapper";
}
