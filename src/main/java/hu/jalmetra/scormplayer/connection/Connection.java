/*
 * Wraps every call this app makes to the course-material web service, plus a local check of which
 * network is up. Each public request method builds a fresh HTTP client through getHttpClient, sets
 * HTTP authentication credentials on it, and posts a UTF-8 form with the service account, the
 * user's login and, for most calls, a hand-built JSON string in the "params" field. It parses the
 * JSON reply's "response" member and shuts the client down in a finally block, so no client or
 * connection outlives one call. On failure, login, getCourseMaterialList, getNotes and getRatings
 * log and rethrow. downloadCourseMaterial, isUpdateAvailable and getCourseMaterial log and return
 * a fallback value instead.
 */
package hu.jalmetra.scormplayer.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import hu.jalmetra.scormplayer.async.Downloader;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.db.bean.LoginData;
import hu.jalmetra.scormplayer.db.bean.Note;
import hu.jalmetra.scormplayer.db.bean.Rating;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls.
 */
public class Connection {
	
	public static final String TAG = "Connection";
	
	/**
	 * Each ACTION_ value is appended to WEB_WEBSERVICE_URL to form one endpoint; for example
	 * ACTION_LOGIN gives WEB_WEBSERVICE_URL + "loginUser".
	 */
	private static final String ACTION_LOGIN = "loginUser";
	private static final String ACTION_MY_COURSE_MATERIAL = "myCourseMaterial";
	private static final String ACTION_SHARED_COURSE_MATERIAL = "sharedCourseMaterial";
	private static final String ACTION_PUBLIC_COURSE_MATERIAL = "publicCourseMaterial";
	private static final String ACTION_DOWNLOAD_LIST = "downloadList";
	private static final String ACTION_DOWNLOAD = "download";
	private static final String ACTION_GET_COURSE_MATERIAL = "getCourseMaterial";
	private static final String ACTION_DELETE_FROM_DEVICE = "courseDeleteFromDevice";
	private static final String ACTION_GET_NOTES = "courseMaterialNotes";
	private static final String ACTION_GET_RATINGS = "courseMaterialRatings";
	private static final String ACTION_GET_MY_RATINGS = "myCourseMaterialRating";
	private static final String ACTION_SEARCH_UPDATE = "searchUpdate";
	
	/**
	 * Keys written into the JSON text of the "params" form field, except PARAM_PLATFORM, which is
	 * sent as its own form field. PARAM_UPDATED is also read back as a field name from list
	 * replies.
	 */
	private static final String PARAM_EXCLUDE = "exclude";
	private static final String PARAM_ID = "course_material";
	private static final String PARAM_UPDATED = "updated";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_PLATFORM = "platform";
	private static final String PARAM_PLATFORM_VALUE = "android";
	/**
	 * Form-field names carried by every request next to the service-account fields.
	 */
	private static final String CONNECTION_USERNAME_KEY ="username";
	private static final String CONNECTION_PASSWORD_KEY = "password";
	private static final String CONNECTION_PARAMS_KEY = "params";
	/**
	 * A service-level account sent in every request alongside the end user's own username and
	 * password.
	 */
	private static final String WS_USER = "ws_user";
	private static final String WS_PASSWORD = "YOUR_WS_PASSWORD";
	private static final String WS_PASSWORD_KEY = "ws_password";
	private static final String WS_USER_KEY = "ws_user";
	/**
	 * Milliseconds: 30000 to establish a connection and 60000 as the socket read timeout while
	 * waiting for data.
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int SOCKET_TIMEOUT = 1 * 60 * 1000;

	/**
	 * Return codes of isOnline; when both networks are connected, Wi-Fi wins.
	 */
	public static final int CONNECTION_TYPE_NONE = 0;
	public static final int CONNECTION_TYPE_WIFI = 1;
	public static final int CONNECTION_TYPE_MOBILE = 2;
	
	/**
	 * The base URL can be overridden through a JVM system property, with the literal as fallback.
	 * The two derived URLs below are fixed at class initialization, so the property must be set
	 * before this class loads.
	 */
	public static final String WEB_URL = System.getProperty("hu.jalmetra.scormplayer.WEB_URL", "https://courseportal.example");
	public static final String WEB_WEBSERVICE_URL = WEB_URL + "/webservice/";
	public static final String WEB_REGISTER_URL = WEB_URL + "/register";

	/**
	 * Reports the current connection kind from ConnectivityManager without any network traffic; it
	 * needs only a Context for the system service.
	 */
	public static int isOnline(Context ctx) {
		int result = CONNECTION_TYPE_NONE;
		boolean mobile = false;
		boolean wifi = false;
		ConnectivityManager conMgr = 
			(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service available, the method reports CONNECTION_TYPE_NONE.
		if (conMgr != null) {
			NetworkInfo ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (ni != null){
				mobile = ni.isConnected();					
			}
			ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null) {
				wifi = ni.isConnected();
			}
			// Wi-Fi is tested first, so a device connected on both networks reports
			// CONNECTION_TYPE_WIFI.
			if(wifi) {
				result = CONNECTION_TYPE_WIFI;
			}else if (mobile) {
				result = CONNECTION_TYPE_MOBILE;
			}
		}
		return result;
	}

	/**
	 * Returns true only when the service answers 200 and its JSON "response" equals 1. Any other
	 * number gives false, while network, HTTP or JSON errors are logged and rethrown.
	 */
	public static boolean login(LoginData ld) throws Exception {
		boolean result = false;
		HttpClient httpClient = getHttpClient();
		try {
			// The cast holds because getHttpClient always builds a DefaultHttpClient. The
			// credentials answer an authentication challenge from any host, port or realm
			// (AuthScope.ANY).
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_LOGIN);
			// Four form fields: the service account and the user's login; login sends no params
			// JSON.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			// Turns off "Expect: 100-continue" so the form body goes out with the headers instead
			// of waiting for an interim server reply.
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			// A non-200 status becomes an HttpResponseException, which the catch below logs and
			// rethrows like any other failure.
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = httpResponse.getEntity().getContent();
				String response = Toolkit.inputStreamToString(in);
				JSONObject responseObject = new JSONObject(response);
				// getInt throws if "response" is missing or not numeric, so a malformed reply
				// surfaces as an exception rather than false.
				int res = responseObject.getInt("response");
				if (res == 1) result = true;
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on login process", e);
			throw e;
		} finally {
			// The client is built per call, so shutting its connection manager here frees the
			// sockets; the client must not be used afterwards.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Fetches one of four server lists, leaving out materials already stored locally. The type
	 * argument picks the endpoint and is also stored in each returned CmData.
	 */
	public static ArrayList<CmData> getCourseMaterialList(LoginData ld, int type, Context context) throws Exception {
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost;
		ArrayList<CmData> result = new ArrayList<CmData>();
		try {
 			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			// 0 is my materials, 1 shared, 2 public and 3 the download list; any other value falls
			// back to the same endpoint as 0.
			switch(type) {
				case 0: 
					httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_MY_COURSE_MATERIAL);
					break;
				case 1:
					httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_SHARED_COURSE_MATERIAL);
					break;
				case 2: 
					httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_PUBLIC_COURSE_MATERIAL);
					break;
				case 3:
					httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_DOWNLOAD_LIST);
					break;
				default:
					httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_MY_COURSE_MATERIAL);
			}
			// Reads the local database so the server can be told which network ids to exclude.
			List<CmData> downloadedCourseMaterials = DAO_CmData.select(context);
			// For net ids 5 and 7 the loop builds "[  5 , 7 ," and the trim below gives "[  5 , 7
			// ]". With no local rows "[ " trims to "[" and becomes "[]".
			String downloadedIds = "[ ";
			for(CmData lm : downloadedCourseMaterials){
				downloadedIds += " " + Long.toString(lm.getNetId()) + " ,";
			}
			// Drops the last character: the trailing comma, or the space of "[ " when the list is
			// empty.
			downloadedIds = downloadedIds.substring(0, downloadedIds.length()-1);
			downloadedIds += "]";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			// Produces, for example, {"exclude" : [  5 , 7 ]} as the params value.
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_EXCLUDE + "\" : " + downloadedIds + "}"));
 			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				String response = Toolkit.inputStreamToString(httpResponse.getEntity().getContent());
				JSONObject responseObject = new JSONObject(response);
				// isNull is true both for a missing key and for JSON null, and in either case the
				// method returns an empty list.
				if(!(responseObject.isNull("response"))) {
					JSONArray responseArray = responseObject.getJSONArray("response");
					for(int i=0; i<responseArray.length(); i++) {
						JSONObject j = responseArray.getJSONObject(i);
						String title = j.getString("name");
						long netId = j.getLong("id");
						String description = j.getString("description");
						long updated = j.getLong(PARAM_UPDATED);
						String version = j.getString("version");
						// Fields the reply does not carry are filled with -1, 0 or the empty
						// string, and the requested type is passed through.
						result.add(new CmData(-1,title,version,0,"",type,0,netId,description,updated));
					}
				}
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on retrieving course materials", e);
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Downloads a specific course material from the server, stores it in the internal
	 * storage and returns with its path in the local file system
	 */
	public static String downloadCourseMaterial(Context context, Downloader dl, long cmNetId, LoginData ld) {
		// Stays the empty string unless the whole body was written and both streams closed, so
		// callers can test for "" to detect failure.
		String result = "";
		HttpClient httpClient = getHttpClient();
		File outputFile = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_DOWNLOAD);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			// The platform goes as a plain form field, while the material id travels inside the
			// params JSON.
			nameValuePairs.add(new BasicNameValuePair(PARAM_PLATFORM, PARAM_PLATFORM_VALUE));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_ID + "\" : " + Long.toString(cmNetId) + "}"));
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				//Getting the content length
				int fileSize = 0;
				// Clamps the long length before the int cast so it cannot wrap; for example
				// 3000000000 becomes 2147483647.
				long temp = httpResponse.getEntity().getContentLength();
				if(temp>Integer.MAX_VALUE){
					fileSize = Integer.MAX_VALUE;
				} else {
					fileSize = (int)temp;
				}
				//Setting up the downloader with the maximal progress bar value
				dl.setMax(fileSize);
				// The running total of bytes written is reported to the Downloader against the
				// maximum set above.
				int progress = 0;
				//Creating the input and output streams, next creating the outputfile
				in = httpResponse.getEntity().getContent();
				// The name comes from the current time in milliseconds, in the form
				// scorm_<millis>.zip, inside the app's private files directory.
				String fileName = "scorm_" + Long.toString(Calendar.getInstance().getTimeInMillis()) + ".zip";
				File outputDir = context.getFilesDir();
				outputFile = new File(outputDir, fileName);
				out =  new FileOutputStream(outputFile);
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[4096];
				int read = 0;
				while(true) {
					read = in.read(buffer);
					if(read == -1) break;
					out.write(buffer, 0, read);
					progress = progress + read;
					// For a 10000-byte body, progress is reported as 4096, 8192 and then 10000.
					dl.progressUpdate(progress);
				}
				// The path is recorded only after close succeeds, so a failing flush or close
				// leaves the result empty.
				in.close();
				out.flush();
				out.close();
				result = outputFile.getAbsolutePath();
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			// The exception is not rethrown, so the caller only sees the empty result.
			Log.e(TAG, "Error on downloading course material", e);
			//Removing the partially written file
			if (outputFile != null) {
				// Deletes the file whenever it had already been named, even if nothing was written
				// to it yet.
				Toolkit.deleteFile(outputFile);
			}
		} finally {
			// Runs on every path, closing the streams after an exception; on success they are
			// closed a second time here.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				Log.e(TAG, "Error on closing the download streams", e);
			}
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Fetches the notes for one material by its network id; a null or missing "response" yields an
	 * empty list.
	 */
	public static List<Note> getNotes(LoginData ld, long cmNetId) throws Exception {
		ArrayList<Note> result = new ArrayList<Note>();
		HttpClient httpClient = getHttpClient();
		try {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_GET_NOTES);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			// For id 42 the params value is {"course_material" : 42}.
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_ID + "\" : " + Long.toString(cmNetId) + "}" ));
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				String reponse = Toolkit.inputStreamToString(httpResponse.getEntity().getContent());
				JSONObject responseObject = new JSONObject(reponse);
				if(!(responseObject.isNull("response"))) {
					JSONArray responseArray = responseObject.getJSONArray("response");
					for(int i=0; i<responseArray.length(); i++) {
						JSONObject j = responseArray.getJSONObject(i);
						long id = j.getLong("id");
						int number = j.getInt("number");
						long netId = j.getLong("course_material");
						String replyTo = j.getString("reply_to");
						String comment = j.getString("note");
						String creater = j.getString("creater");
						String created = j.getString("created");
						// The Note constructor takes the creator before replyTo, which is not the
						// order the fields are read above.
						result.add(new Note(id, number, netId, creater, replyTo, created, comment));
					}
				}
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on downloading the comments for a course material", e);
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * The own flag selects the user's own ratings or everyone's ratings for the given material.
	 */
	public static List<Rating> getRatings(LoginData ld, long cmNetId, boolean own) throws Exception {
		HttpClient httpClient = getHttpClient();
		List<Rating> result = new ArrayList<Rating>();
		try {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost;
			if(own) httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_GET_MY_RATINGS);
			else httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_GET_RATINGS); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_ID + "\" : " + Long.toString(cmNetId) + "}" ));
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				String reponse = Toolkit.inputStreamToString(httpResponse.getEntity().getContent());
				JSONObject responseObject = new JSONObject(reponse);
				if(!(responseObject.isNull("response"))) {
					JSONArray responseArray = responseObject.getJSONArray("response");
					for(int i=0; i<responseArray.length(); i++) {
						JSONObject j = responseArray.getJSONObject(i);
						long id = j.getLong("id");
						int rating = j.getInt("rating");
						String comment = j.getString("comment");
						// For own ratings the creator is not read from the row and is set to the
						// logged-in user name instead.
						String s = (own) ? ld.getUserName() : j.getString("creater");
						String created = j.getString("created");
						// The material id comes from the argument, not from the reply row.
						result.add(new Rating(id, cmNetId, rating, comment, s, created));
					}
				}
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on retrieving the ratings for a course material", e);
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Compares the server's last update time with the caller's value. It returns true only when
	 * the server value is strictly greater, and false on every error.
	 */
	public static boolean isUpdateAvailable(LoginData ld, long cmNetId, long currentLastUpdateDate) {
		boolean result = false;
		HttpClient httpClient = getHttpClient();
		try {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_SEARCH_UPDATE);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_ID + "\" : " + Long.toString(cmNetId) + "}" ));
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = httpResponse.getEntity().getContent();
				String reponse = Toolkit.inputStreamToString(in);
				JSONObject responseObject = new JSONObject(reponse);
				if(!(responseObject.isNull("response"))) {
					// Here "response" is a single object, not an array as in the list calls.
					JSONObject rspns = responseObject.getJSONObject("response");
					String dateString = rspns.getString("last_update");
					// The literal text "false" in last_update means there is no date to compare,
					// so the result is false.
					if(dateString.equals("false")){
						result = false;
					} else {
						// Any other text must parse as a long, or the NumberFormatException is
						// caught below. For example, server 1500 against local 1400 gives true,
						// and equal values give false.
						long updated = Long.parseLong(dateString);
						if(updated>currentLastUpdateDate) {
							result = true;
						}
					}
				}
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell an error from "no update".
			Log.e(TAG, "Error on checking for available updates", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Fetches the current metadata of one material, sending the caller's last known update time.
	 * It returns null on any failure or when "response" is null.
	 */
	public static CmData getCourseMaterial(LoginData ld, long cmNetId, long lastDate) {
		CmData result = null;
		HttpClient httpClient = getHttpClient();
		try {
			AbstractHttpClient abstractHttpClient = (AbstractHttpClient) httpClient;
			abstractHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "YOUR_BASIC_AUTH_PASSWORD"));
			HttpPost httpPost = new HttpPost(WEB_WEBSERVICE_URL + ACTION_GET_COURSE_MATERIAL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair(WS_USER_KEY, WS_USER));
			nameValuePairs.add(new BasicNameValuePair(WS_PASSWORD_KEY, WS_PASSWORD));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_USERNAME_KEY, ld.getUserName()));
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PASSWORD_KEY, ld.getPassword()));
			// For id 42 and lastDate 1400 this builds {"course_material" : 42, "updated" :1400}.
			nameValuePairs.add(new BasicNameValuePair(CONNECTION_PARAMS_KEY, "{\"" + PARAM_ID + "\" : " + Long.toString(cmNetId) +
			", \"" + PARAM_UPDATED + "\" :" + Long.toString(lastDate) + "}"));
			httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK) {
				String reponse = Toolkit.inputStreamToString(httpResponse.getEntity().getContent());
				JSONObject responseObject = new JSONObject(reponse);
				if(!(responseObject.isNull("response"))) {
					JSONObject response = responseObject.getJSONObject("response");
					// The material data sits one level deeper here, under
					// response.course_material.
					JSONObject cmJSON = response.getJSONObject("course_material");
					String title = cmJSON.getString("name");
					String version = cmJSON.getString("version");
					long netId = cmJSON.getLong("id");
					long updated = cmJSON.getLong("updated");
					String description = cmJSON.getString("description");
					// The list type argument is fixed at 0 here, unlike getCourseMaterialList,
					// which passes its type through.
					result = new CmData(-1, title, version, 0, "", 0, 0, netId, description, updated);
				}
			} else {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			// Errors are swallowed, so the null result covers both an error and an empty reply.
			Log.e(TAG, "Error on getting updated course material info", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Builds a new client on every call, with the connect and socket timeouts above. Callers own
	 * it and must shut down its connection manager.
	 */
	private static HttpClient getHttpClient(){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		return new DefaultHttpClient(httpParams);
	}
}
