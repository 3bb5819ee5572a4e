package com.valritia.productions.gardenworld.maap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Db;

/** The REST channel through loopj and GenericResponseHandler, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelTest {

	private final String[] result = new String[3];

	@Before
	public void setUp() {
		TestSupport.start();
	}

	private GenericResponseHandler<PssGenericResponse> handler() {
		return new GenericResponseHandler<PssGenericResponse>(RuntimeEnvironment.getApplication(),
				new LoadDatahandler<PssGenericResponse>() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						result[0] = "ok";
						result[1] = data.getDataContent();
					}

					@Override
					public void onFailure(String error, String message) {
						result[0] = "fail";
						result[1] = error;
						result[2] = message;
					}
				});
	}

	@Test
	public void restRoundTripStoresAndReachesOnSuccess() {
		RequestParams params = new RequestParams();
		params.add("s_id", Db.newSession("E001"));
		params.add("content", "通道测试反馈");
		params.add("ismaa", "3");
		HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE, params, handler());
		TestSupport.waitFor(() -> result[0] != null, 30000);
		assertEquals("ok", result[0]);
		assertEquals("E001", TestSupport.scalar("SELECT user_id FROM pub_advise WHERE content = ?", "通道测试反馈"));
	}

	@Test
	public void refusalAndHttpErrorReachOnFailure() {
		RequestParams params = new RequestParams();
		params.add("s_id", "no-such-session");
		params.add("content", "x");
		HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE, params, handler());
		TestSupport.waitFor(() -> result[0] != null, 30000);
		assertEquals("fail", result[0]);
		assertEquals("-1", result[1]);
		assertEquals("会话已失效，请重新登录", result[2]);

		result[0] = null;
		HttpClientUtil.asyncGet(PssUrlConstants.BASEURL + "/rest/no/such/path", null, handler());
		TestSupport.waitFor(() -> result[0] != null, 30000);
		assertEquals("fail", result[0]);
		assertEquals("404", result[1]);
		assertNotNull(result[2]);
	}
}
