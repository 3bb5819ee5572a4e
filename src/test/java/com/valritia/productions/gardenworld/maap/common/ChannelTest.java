/*
 * Sends real requests through HttpClientUtil to the backend started by TestSupport.start and
 * checks that GenericResponseHandler delivers a stored result to LoadDatahandler.onSuccess, and a
 * refused session or an HTTP error to onFailure. The callbacks write into the result array, which
 * the tests poll with TestSupport.waitFor because the calls complete asynchronously.
 */
package com.valritia.productions.gardenworld.maap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The REST channel through loopj and GenericResponseHandler, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * Slot 0 holds "ok" or "fail", or null while no callback has run; slot 1 holds the data
	 * content or error code, and slot 2 the failure message.
	 */
	private final String[] result = new String[3];

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/**
	 * Uses the application context with no loading dialog.
	 */
	private GenericResponseHandler<PssGenericResponse> handler() {
		return handler(RuntimeEnvironment.getApplication(), false);
	}

	/**
	 * The test passes an Activity whenever dialog is true, so the handler can show its loading
	 * dialog.
	 */
	private GenericResponseHandler<PssGenericResponse> handler(android.content.Context context, boolean dialog) {
		return new GenericResponseHandler<PssGenericResponse>(context,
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
				}, dialog);
	}

	@Test
	public void restRoundTripStoresAndReachesOnSuccess() {
		// The session id sent below must belong to E001, whose id the stored advise row must
		// carry.
		TestSupport.login();
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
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
		// An unknown session is refused by the server; the handler reports it as error "-1" with
		// the server's message.
		params.add("s_id", "no-such-session");
		params.add("content", "x");
		HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE, params,
				handler(Robolectric.buildActivity(android.app.Activity.class).setup().get(), true));
		TestSupport.waitFor(() -> result[0] != null, 30000);
		// The handler's dialog was a FlippingLoadingDialog and is already dismissed when the
		// failure arrives.
		assertTrue(ShadowDialog.getLatestDialog() instanceof FlippingLoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("fail", result[0]);
		assertEquals("-1", result[1]);
		assertEquals("会话已失效，请重新登录", result[2]);

		// Clearing slot 0 keeps the next wait from passing on the first call's result.
		result[0] = null;
		HttpClientUtil.asyncGet(PssUrlConstants.BASEURL + "/rest/no/such/path", null, handler());
		TestSupport.waitFor(() -> result[0] != null, 30000);
		assertEquals("fail", result[0]);
		// An unknown path reaches onFailure with the HTTP status as its error code and a non-null
		// message.
		assertEquals("404", result[1]);
		assertNotNull(result[2]);
	}
}
