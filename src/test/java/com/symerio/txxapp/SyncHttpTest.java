/*
 * Checks each SyncHttp helper against the server's /echo path. That path answers with the method,
 * the URI, the Content-Type and the body, so each expected string spells out exactly what the
 * helper sent.
 */
package com.symerio.txxapp;

import static org.junit.Assert.assertEquals;

import com.symerio.txxapp.util.Parameter;
import com.symerio.txxapp.util.SyncHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncHttpTest extends TestHost {
	private static final String ECHO = "http://shop.example/echo";
	private static final String UNREACHABLE = "http://shop.example:1/echo";

	@Test
	public void sendsEachRequestAndReturnsTheReply() throws Exception {
		// get appends the query string exactly as given and sends no Content-Type, which the echo
		// shows as null.
		assertEquals("GET /echo?page=2 null ", SyncHttp.get(ECHO, "?page=2"));
		assertEquals("POST /echo application/x-www-form-urlencoded; charset=UTF-8 name=%E5%BC%A0%E4%B8%89&age=30",
				SyncHttp.httpPost(ECHO, Arrays.asList(new Parameter("name", "张三"), new Parameter("age", "30"))));
		assertEquals("POST /echo application/json {\"id\":1}", SyncHttp.post(ECHO, "{\"id\":1}"));
		assertEquals("POST /echo text/xml <id>1</id>", SyncHttp.postData(ECHO, "<id>1</id>"));
	}

	@Test
	public void failedRequestsGiveTheirStatusOrNothing() throws Exception {
		// httpPost turns a non-200 status into text with its code. post and postData give an empty
		// string when the port cannot be reached.
		assertEquals("返回码：404", SyncHttp.httpPost("http://shop.example/missing", Collections.<Parameter>emptyList()));
		assertEquals("", SyncHttp.post(UNREACHABLE, "{\"id\":1}"));
		assertEquals("", SyncHttp.postData(UNREACHABLE, "<id>1</id>"));
	}
}
