/*
 * Blocking HTTP helpers built on the Apache HttpClient; each call creates its own
 * DefaultHttpClient and shares no state with other calls. get appends a raw query string to the
 * URL, and httpPost form-encodes a Parameter list as UTF-8. post and postData send a raw string
 * body labelled as JSON or XML and return the reply decoded as UTF-8, or "" on any failure. All of
 * them wait for the network, so callers run them off the UI thread.
 */
package com.symerio.txxapp.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络通讯的类 <br/>
 * post/postData/httpPost:发送Post请求 <br/>
 * get:发送get请求
 */

public class SyncHttp {

		/**
		 * 发送get请求
		 * 
		 * @param url
		 *            ----------> 发送请求的URL
		 * @return 服务器响应字符串
		 * @throws Exception
		 */
		public static String get(String url, String params) throws Exception {
			if (params != null && !params.equals("")) {
				url = url + params;
			}
			System.out.println("URL地址为:  " + url);
			// Both limits are in milliseconds: 10000 means 10 seconds to connect and 10 seconds of
			// silence while reading.
			int timeoutConnection = 10000;// 设置请求超时10秒钟
			int timeoutSocket = 10000;// 设置等待数据超时10秒钟
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("返回的状态码为:" + statusCode);
				// Returns the body for any status code, including error pages; unlike httpPost, it
				// does not substitute a status string.
				return EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				System.out.println("返回的状态码为:！！" + e.toString());
				// Any failure, including a timeout, reaches the caller wrapped in a new Exception,
				// so callers must catch Exception.
				throw new Exception(e);
			}

		}
		
		/**
		 * 发送post请求
		 * @param url
		 *            ---------> 发送请求的URL
		 * @param params
		 *            ---------> 请求参数
		 * @return 服务器响应字符串
		 * @throws Exception
		 */
		public static String httpPost(String url,
				List<Parameter> params) throws Exception {
			int timeoutConnection = 10000;// 设置请求超时10秒钟
			int timeoutSocket = 10000;// 设置等待数据超时10秒钟

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			if (params.size() >= 0) {
				// Pairs are URL-form-encoded in UTF-8; for example name "a" with value "b c" is
				// sent as "a=b+c".
				httpPost.setEntity(new UrlEncodedFormEntity(buildNameValuePair(params), "UTF-8"));

			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("POST状态码为"+statusCode);
			String response;
			if (statusCode == 200) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// A non-200 reply returns a text such as "返回码：404" in place of the body, so
				// callers tell it apart only by checking that prefix.
				response = "返回码：" + statusCode;
			}
			return response;
		}

		/**
		 * 组装参数
		 * @param params
		 *            ----------> 参数组
		 * @return 名值对List
		 */
		private static List<BasicNameValuePair> buildNameValuePair(
				List<Parameter> params) {
			List<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
			// Keeps the list order and any duplicate names, so repeated parameters are all sent.
			for (Parameter param : params) {
				BasicNameValuePair pair = new BasicNameValuePair(param.getName(), param.getValue());
				System.out.println("POST--pair" + pair);
				result.add(pair);
			}
			return result;
		}
	
	public static String post(String http,String data){
		// data.getBytes() uses the platform default charset, which is UTF-8 on Android. The reply
		// is decoded as UTF-8 whatever the server declares.
		ByteArrayEntity arrayEntity = new ByteArrayEntity(data.getBytes());
		HttpPost httpPost = new HttpPost(http);
		httpPost.setEntity(arrayEntity);
		httpPost.addHeader("Content-Type", "application/json");
		// Unlike get and httpPost, this client is created without timeout parameters.
		HttpClient client = new DefaultHttpClient();
		try{
			HttpResponse response = client.execute(httpPost);
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			byte[] bytedata = new byte[1024];
			int count = -1;
			// Copies the stream in 1024-byte chunks until read returns -1, so replies of any
			// length are collected whole before decoding.
			while ((count= is.read(bytedata, 0, bytedata.length)) != -1) {
				arrayOutputStream.write(bytedata, 0, count);
				}
			return new String(arrayOutputStream.toByteArray(),"utf-8");
                    
		}catch(Exception e){
			e.printStackTrace();
			// An empty string comes back both on failure and for an empty body; callers cannot
			// tell the two apart.
			return "";
		}finally{
			// Releases the connection, also when reading the reply fails partway.
			client.getConnectionManager().shutdown();
		}

	}
	
	
	public static String postData(String http, String data) {

		System.out.println("地址数据为===   "+(http+data));
		ByteArrayEntity arrayEntity = new ByteArrayEntity(data.getBytes());
		HttpPost httpPost = new HttpPost(http);
		httpPost.setEntity(arrayEntity);
		// Apart from the text/xml content type and the extra logging, this does the same as post.
		httpPost.addHeader("Content-Type", "text/xml");

		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			byte[] bytedata = new byte[1024];
			int count = -1;
			while ((count = is.read(bytedata, 0, bytedata.length)) != -1) {
				arrayOutputStream.write(bytedata, 0, count);
			}
			return new String(arrayOutputStream.toByteArray(), "utf-8");

		} catch (Exception e) {
			System.out.println("数据异常=="+e.toString());
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Reached only after an exception, because the try block returns once the body has been
		// read.
		return "";

	}

}
