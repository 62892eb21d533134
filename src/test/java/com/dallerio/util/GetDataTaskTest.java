/*
 * Runs GetDataTask against the test server with its UI callbacks left empty, so each case checks
 * only the string that the background work returns. The cases are a real answer, an empty string
 * when the call fails, and what the cache modes store in the shared cache map.
 */
package com.dallerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallerio.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetDataTaskTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private static String run(GetDataTask task) {
		// After waiting for FINISHED, get() returns at once; any exception it throws fails the
		// test.
		task.execute();
		TestSupport.waitUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		try {
			return task.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static GetDataTask task(String json, String method, String wsUrl) {
		// Empty callbacks keep the task from touching any screen, and every case passes the same
		// "attr" argument.
		return new GetDataTask(json, method, "attr", wsUrl) {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
			}
		};
	}

	@Test
	public void reachesTheWebServiceAndHandsOnItsAnswer() throws Exception {
		// Passing null as the address still reaches the server started in setUp.
		String result = run(task("{\"userId\":\"u1\"}", "queryUserinfo", null));
		JSONObject answer = new JSONObject(result);
		assertEquals("200", answer.getString("ret"));
		assertEquals("P0001", answer.getJSONObject("info").getString("bindingPid"));
	}

	@Test
	public void aFailedCallGivesAnEmptyString() {
		assertEquals("", run(task("{}", "noSuchMethod", null)));
		// Nothing listens on port 9 on the local host, so the connection fails, and the task still
		// returns an empty string rather than throwing.
		assertEquals("", run(task("{}", "queryUserinfo", "http://127.0.0.1:9/ws/")));
	}

	@Test
	public void cacheModesOneAndTwoAskTheNetworkAndKeepItsAnswer() throws Exception {
		// The cache is a shared singleton, so it is cleared here to make sure the value checked
		// comes from this call.
		CacheDataUtils.getInstance().getCacheMap().clear();
		String fromNetwork = run(cached(1));
		assertTrue(fromNetwork.contains("P0001"));
		// The cache key is the method name followed by the last constructor argument, so
		// queryUserinfo with u1 gives queryUserinfou1.
		assertEquals(fromNetwork, CacheDataUtils.getInstance().getCacheMap().get("queryUserinfou1"));

		// mode 2 asks the network even when the key is not cached yet
		CacheDataUtils.getInstance().getCacheMap().clear();
		assertEquals(fromNetwork, run(cached(2)));
		assertEquals(fromNetwork, CacheDataUtils.getInstance().getCacheMap().get("queryUserinfou1"));
	}

	private static GetDataTask cached(int cacheMode) {
		return new GetDataTask("{\"userId\":\"u1\"}", "queryUserinfo", "attr", cacheMode, "u1") {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
			}
		};
	}
}
