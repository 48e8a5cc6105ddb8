/*
 * Drives WeChat login end to end under Robolectric: login starts it as Unity would, answer
 * delivers WeChat's reply to WXEntryActivity, and awaitUnity collects what Unity got. A proxy
 * records requests sent to the WeChat app. HTTP calls go to a MockWebServer, whose responses must
 * be queued before the step that makes each request.
 */
package com.lanlarex.zhaduizi.wxapi;

import static com.utility.helper.HelpersTest.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;
import com.utility.helper.ShareUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
	private static final String TOKENS = "{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"OID\"}";
	/**
	 * Expected Unity message after a good exchange: errcode 0 plus the three tokens from TOKENS.
	 */
	private static final String LOGGED_IN = "WeChatCallbackWrapper.onLoginWeChat("
			+ "{\"errcode\":0,\"errmsg\":\"登录成功\",\"access_token\":\"AT\",\"refresh_token\":\"RT\",\"openid\":\"OID\"})";
	private final MockWebServer m_server = new MockWebServer();
	/** what the game asked of WeChat through the real SDK */
	private final List<BaseReq> m_sent = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Must come before Init, which builds api from currentActivity.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		WeChatHelper.Init("wxapp", "wxsecret");
		final IWXAPI m_realApi = WeChatHelper.api;
		// Wraps the real api so every call still reaches it, while each sendReq argument is
		// recorded in m_sent.
		WeChatHelper.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
				(proxy, method, args) -> {
					if (method.getName().equals("sendReq")) {
						m_sent.add((BaseReq) args[0]);
					}
					return method.invoke(m_realApi, args);
				});
		m_server.start();
	}

	@After
	public void tearDown() throws Exception {
		m_server.shutdown();
	}

	/** Logs in as Unity does, with WeChat's server requests sent to the MockWebServer. */
	private void login(String state) {
		WeChatLogin.mGson = new Gson();
		// Rewrites only the scheme, host and port, so the asserted paths and queries reach the
		// mock server unchanged.
		WeChatLogin.m_okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
				.url(chain.request().url().newBuilder().scheme("http").host(m_server.getHostName()).port(m_server.getPort()).build())
				.build())).build();
		WeChatLogin.LoginWeChat(state);
	}

	/** Plays WeChat's app: its answer reaches the app's WXEntryActivity. */
	private static void answer(int errCode, String code) {
		SendAuth.Resp m_resp = new SendAuth.Resp();
		m_resp.errCode = errCode;
		// errStr is null on success and "cancelled" otherwise, and WXEntryActivity forwards it as
		// errmsg.
		m_resp.errStr = errCode == 0 ? null : "cancelled";
		m_resp.code = code;
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(m_resp);
	}

	private static String awaitUnity() throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 s, since the message may come after answer
		// returns.
		for (int i = 0; i < 200 && unityGot().isEmpty(); i++) {
			Thread.sleep(25);
		}
		List<String> m_msgs = unityGot();
		ShadowLog.clear();
		return m_msgs.isEmpty() ? null : m_msgs.get(0);
	}

	@Test
	public void firstLoginTradesWeChatsCodeForTokens() throws Exception {
		login("s1");
		SendAuth.Req m_req = (SendAuth.Req) m_sent.get(0);
		assertEquals("snsapi_userinfo", m_req.scope);
		assertEquals("s1", m_req.state);
		// Queued before answer, since the code is traded for tokens only once WeChat answers.
		m_server.enqueue(new MockResponse().setBody(TOKENS));
		answer(0, "CODE");
		assertEquals(LOGGED_IN, awaitUnity());
		assertEquals("/sns/oauth2/access_token?appid=wxapp&secret=wxsecret&code=CODE&grant_type=authorization_code",
				m_server.takeRequest().getPath());
		// The refresh token is persisted, so a later login can reuse it.
		assertEquals("RT", ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_refresh_token", ""));
	}

	@Test
	public void failedLoginsReachUnity() throws Exception {
		login("s1");
		answer(-2, null);
		// A cancel reaches Unity with WeChat's own code and text.
		assertEquals("WeChatCallbackWrapper.onLoginWeChat({\"errcode\":-2,\"errmsg\":\"cancelled\"})", awaitUnity());
		m_server.enqueue(new MockResponse().setBody("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
		answer(0, "BAD");
		// A server error body is passed to Unity as it came.
		assertEquals("WeChatCallbackWrapper.onLoginWeChat({\"errcode\":40029,\"errmsg\":\"invalid code\"})", awaitUnity());
		m_server.shutdown();
		answer(0, "CODE");
		// With the server down the exchange fails, and Unity gets errcode "-100" quoted as a
		// string.
		assertEquals("WeChatCallbackWrapper.onLoginWeChat({\"errcode\":\"-100\", \"errmsg\":\"网络连接错误\"})", awaitUnity());
		// No failure leaves a refresh token saved.
		assertEquals("", ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_refresh_token", ""));
	}

	@Test
	public void savedTokensAreCheckedThenUsedOrRefreshed() throws Exception {
		// Saved tokens let login skip the WeChat app: they are checked at /sns/auth first.
		WeChatHelper.SaveAccessInfo(new Gson().fromJson(TOKENS, WeChatAccessToken.class));
		m_server.enqueue(new MockResponse().setBody("{\"errcode\":0,\"errmsg\":\"ok\"}"));
		login("s2");
		assertEquals(LOGGED_IN, awaitUnity());
		assertEquals("/sns/auth?access_token=AT&openid=OID", m_server.takeRequest(1, TimeUnit.SECONDS).getPath());
		// When the access token has expired, the check fails, so the refresh token is traded for
		// new ones.
		m_server.enqueue(new MockResponse().setBody("{\"errcode\":42001,\"errmsg\":\"access_token expired\"}"));
		m_server.enqueue(new MockResponse().setBody(TOKENS.replace("AT", "AT2")));
		login("s2");
		assertEquals(LOGGED_IN.replace("AT", "AT2"), awaitUnity());
		// Skips the /sns/auth request of the second login.
		m_server.takeRequest();
		assertEquals("/sns/oauth2/refresh_token?appid=wxapp&grant_type=refresh_token&refresh_token=RT", m_server.takeRequest().getPath());
		assertEquals("AT2", ShareUtils.getValue(UnityPlayer.currentActivity, "key_wechat_access_token", ""));
		// Neither login sent a request to the WeChat app.
		assertTrue(m_sent.isEmpty());
	}

	@Test
	public void logoutMakesNextLoginAskWeChat() {
		WeChatHelper.SaveAccessInfo(new Gson().fromJson(TOKENS, WeChatAccessToken.class));
		// Logout removes the saved tokens, so the next login must ask the WeChat app, and Unity
		// hears nothing until it answers.
		WeChatHelper.LogoutWeChat();
		login("s3");
		assertTrue(unityGot().isEmpty());
		assertEquals(1, m_sent.size());
	}
}
