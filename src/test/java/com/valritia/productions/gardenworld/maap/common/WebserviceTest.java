/*
 * Calls the Webservice helpers and an image upload against the same backend and database that
 * ChannelTest uses, but from a Robolectric sandbox configured with a plain Application and native
 * graphics. It checks that a coded request answers with an EXCEPTION response carrying the
 * server's message or with a Base64 STRING result, and that the table calls read, insert, update
 * and delete rows with the expected StatusType. It also checks that a file posted from a worker
 * thread can be downloaded again. The first two tests restore or delete the rows they change.
 */
package com.valritia.productions.gardenworld.maap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The web service channel (SOAP) and the uploads, against the stand-in backend. Another sandbox than
 * ChannelTest's (GraphicsMode), so it also shows that every sandbox reaches the one server and database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebserviceTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void requestAnswersAndRefusesWithBase64Exception() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", "E002");
		params.put("oldpass", "wrong");
		params.put("newpass", "n1");
		// A wrong old password makes request "200" return EXCEPTION data whose concrete object is
		// a map with the message under MESSAGE.
		WebserviceResponse refused = Webservice.request("200", params);
		assertEquals(GenericIoDataType.EXCEPTION, refused.getDataType());
		assertEquals("原密码不正确", ((Map<String, Object>) refused.getConcreteDataObject()).get("MESSAGE"));
		// The typed getter throws for an EXCEPTION response, and the exception message is the
		// server's message.
		try {
			refused.getConcreteDataObject(Map.class);
			fail();
		} catch (Exception e) {
			assertEquals("原密码不正确", e.getMessage());
		}

		Object old = TestSupport.scalar("SELECT password FROM pub_user WHERE user_id = 'E002'");
		params.put("oldpass", old);
		// With the stored password as oldpass the same request succeeds.
		WebserviceResponse ok = Webservice.request("200", params);
		assertEquals(GenericIoDataType.STRING, ok.getDataType());
		// STRING content comes Base64-encoded, so it is decoded before comparison.
		assertEquals("1", Base64Util.decode(ok.getDataContent()));
		assertEquals("n1", TestSupport.scalar("SELECT password FROM pub_user WHERE user_id = 'E002'"));
		// The original password is put back so that other tests and reruns can use E002's stored
		// value.
		TestSupport.update("UPDATE pub_user SET password = ? WHERE user_id = 'E002'", old);

		// An unknown code comes back as EXCEPTION data rather than a thrown error.
		assertEquals(GenericIoDataType.EXCEPTION, Webservice.request("no-such-code", params).getDataType());
	}

	@Test
	public void tableCallsReadAndSaveRows() throws Exception {
		SqlConds conds = new SqlConds();
		conds.add("child_id", "CH01");
		assertEquals("13900000001", Webservice.RetrieveBindItem("Child", "family_telephone", conds).get("family_telephone"));
		conds = new SqlConds();
		conds.add("child_id", "CH03");
		// CH03 has no telephone, so the returned item holds null under that key.
		assertNull(Webservice.RetrieveBindItem("Child", "family_telephone", conds).get("family_telephone"));

		BindItem row = new BindItem();
		row.put("FM_ID", "FMT1");
		row.put("CHILD_ID", "CH03");
		row.put("fm_name", "陈父");
		// Status New makes SaveData insert the row; the returned list holds one entry for it.
		row.setStatus(StatusType.New);
		assertEquals(1, Webservice.SaveData("FamilyMember", row).size());
		SqlSorts sorts = new SqlSorts();
		sorts.addAsc("fm_id");
		conds = new SqlConds();
		conds.add("child_id", "CH03");
		conds.add("fm_id", "FMT1");
		// Conditions may take an operator: this one keeps rows whose fm_name is not equal to
		// "null".
		conds.add("fm_name", "!=", "null");
		BindList rows = Webservice.RetrieveBindList("FamilyMember", conds, sorts);
		assertEquals(1, rows.size());
		// Rows read back carry Normal status, so a later save of this item is an update.
		assertEquals(StatusType.Normal, rows.get(0).getStatus());

		BindItem changed = rows.get(0);
		changed.put("cf_telephone", "13911111111");
		Webservice.SaveData("FamilyMember", "1", changed);
		// The query uses the lowercase table name and the same conditions and sorts; its first
		// page must show the updated telephone.
		SqlQuery query = new SqlQuery();
		query.setTable("familymember");
		query.addCond(conds);
		query.addOrder(sorts);
		assertEquals("13911111111", Webservice.RetrieveQueryData(query).PAGE_CONTENT.get(0).get("cf_telephone"));

		changed.setStatus(StatusType.Delete);
		// Status Delete makes SaveData remove the row, so the direct count is 0.
		Webservice.SaveData("FamilyMember", changed);
		assertEquals(0L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM FamilyMember WHERE fm_id = 'FMT1'")).longValue());
		assertEquals("NK-UNIQUE-001", Webservice.getKindergarten("OU-SUN-001").getUniqueId());
	}

	@Test
	public void uploadFromWorkerThreadIsServedBack() throws Exception {
		// The callback stores the response body, which is the stored file's relative path, in this
		// array.
		final String[] path = new String[1];
		Thread t = new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("file", new ByteArrayInputStream("png-bytes".getBytes()), "head.png");
				// The baseurl parameter becomes the stored path's prefix, so the returned path
				// starts with client/app/ and keeps the .png extension.
				params.add("baseurl", "client/app/");
				HttpClientUtil.asyncPost(PssUrlConstants.UPLOAD_IMG, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						path[0] = content;
					}
				});
			}
		};
		t.start();
		// The join waits at most 30000 ms; the assertion message shows the returned path when it
		// fails.
		t.join(30000);
		assertTrue(path[0], path[0].startsWith("client/app/") && path[0].endsWith(".png"));
		// Downloading DOWNLOAD_IMG plus the returned path must give back exactly the uploaded
		// bytes.
		try (InputStream in = new URL(PssUrlConstants.DOWNLOAD_IMG + path[0]).openStream()) {
			assertEquals("png-bytes", new String(in.readAllBytes()));
		}
	}
}
