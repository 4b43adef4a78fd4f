/*
 * Runs the app's server calls off the main thread and then applies their results to the screen and
 * to stored preferences. The first string passed to execute picks the operation: logout, image or
 * text chat message, delivery and seen reports, online checks, registration, login, user search,
 * profile photo upload, or ban toggling. The remaining strings are read by position.
 * doInBackground posts form or multipart data to a PHP endpoint under PrefsName.getBaseUrl() and
 * turns the reply into a PrefsName status string. Some operations also leave data in instance
 * fields (download URL, send outcome, found users, new photo name), and onPostExecute reads that
 * data when it dispatches on the status. The caller's two views are swapped while the request runs
 * and swapped back afterwards.
 */
package com.garvabex.secretchat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garvabex.secretchat.message.FragmentDialogUser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters carry the operation name in slot 0 followed by its arguments; the String
 * result is the status that onPostExecute dispatches on, or null when a request failed or matched
 * nothing.
 */
public class BackgroundTask extends AsyncTask <String, Void, String> {

	/**
	 * Sent as the X-Auth-Secret header on each request built in doInBackground, both the
	 * HttpURLConnection posts and the multipart HttpPost uploads.
	 */
	private static final String X_AUTH_SECRET = "YOUR_X_AUTH_SECRET";
	
	// one post
			String one_post_id,one_post_text,one_post_my_like,one_post_like,one_post_num_com,one_post_image,one_post_user,one_post_login,one_post_user_post_image;
			 private int FOOTER = 0;
		
		/**
		 * Set from the "url" field of the login reply; onPostExecute passes it to DownloadUpdate
		 * when the status is DOWNLOAD_UPDATE.
		 */
		String NEW_URL_DOWNLOAD;
		
		/**
		 * Holds the localized send outcome worked out from the push reply, so that onPostExecute
		 * can show it in FragmentDialogUser.info_text once the task is back on the UI thread.
		 */
		private String NEW_MESSAGE_RESPONSE;
		private String num_post,num_i_followers,num_my_followers;
		String TEMP_LIKE = "0",TEMP_POSSITION = "0", TEMP_POSSITION_FOLLOW = "0", TEMP_FOLLOW="0";
		private String COMENT_REFRESH,TEMP_LIKE_ALL_OR_PROFIL;
		/**
		 * Holds the profile photo upload reply with its spaces removed; "0" or "-1" counts as an
		 * error in onPostExecute, and any other value is stored as the new photo.
		 */
		private String RESPONSE_NEW_IMAGE;

	 private String user_name,user_image,user_login,text_user_description;
	 /**
	  * Filled in doInBackground by a user search, then copied into FragmentUser.list in
	  * onPostExecute; a new list is used per task, so results from one search never mix with
	  * another's.
	  */
	 private ArrayList<ListUser> found_users = new ArrayList<>();
	
	/**
	 * Used for preferences, resources, toasts and starting activities; activities are started with
	 * FLAG_ACTIVITY_NEW_TASK, so an application context works too.
	 */
	Context c;
	/**
	 * st_visible is shown only while the task runs, and st_gone is hidden only while it runs;
	 * either one may be null.
	 */
	View st_visible,st_gone;

	/**
	 * Either view may be null, since onPreExecute and onPostExecute check each one before changing
	 * it.
	 */
	public BackgroundTask(Context context, View startGone, View startVisible){
		this.c = context;
		this.st_gone = startGone;
		this.st_visible = startVisible;
		}

	/**
	 * Runs on the UI thread before doInBackground, showing the busy view and hiding the other;
	 * onPostExecute undoes this.
	 */
	@Override
	protected void onPreExecute() {

		if (st_visible  != null)st_visible.setVisibility(View.VISIBLE);		
		if (st_gone != null)st_gone.setVisibility(View.GONE);		
	   
	}

	/**
	 * Each operation sits in its own guarded block. A block that fails without returning falls
	 * through to the later blocks, which its method name does not match, so the call ends at the
	 * final return null. The code_i counter declared here is used only by the login block.
	 */
	@Override
	protected String doInBackground(String... arg0) {

		String ENCODING = "UTF-8";
		// Endpoints are rebuilt from PrefsName.getBaseUrl() on each run, so a changed base URL
		// takes effect on the next task.
		String REG_URL = PrefsName.getBaseUrl()+"exit.php";
		String REG_URL2 = PrefsName.getBaseUrl()+"register.php"; 
		String LOGIN_URL = PrefsName.getBaseUrl()+"login.php";
		String POST_URL = PrefsName.getBaseUrl()+"post.php"; 
		String USER_URL = PrefsName.getBaseUrl()+"user.php";
		String FOLLOW_URL = PrefsName.getBaseUrl()+"follow.php"; 
		String PUSH_URL = PrefsName.getBaseUrl()+"push.php";
		String IMAGE_URL = PrefsName.getBaseUrl()+"new_image_user.php";
		String BAN_USER_URL = PrefsName.getBaseUrl()+"banned_users.php";
		
		// version
		Integer code_i = 0;

		
		// Slot 0 is always the operation name; for the message and report blocks below, that same
		// slot is also sent as the topic field.
		String method = arg0[0];
		
		// logout
		if (!method.equals(METOD.UPDATE_EXIT)){
		} else {

			// Logout sends only the login; the reply is a JSON array of objects whose "code"
			// decides the outcome.
			String user_login = arg0[1];

			HttpURLConnection urlConnection = null;
			try {
			urlConnection = (HttpURLConnection) new URL( REG_URL ).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
			urlConnection.setDoOutput(true);
			OutputStream outputStream = urlConnection.getOutputStream();
	        BufferedWriter bufferedWriter = new BufferedWriter(
	                new OutputStreamWriter(outputStream, "UTF-8"));
	        String post_data = URLEncoder.encode("user_login", "UTF-8") + "=" + URLEncoder.encode(user_login, "UTF-8");
	        bufferedWriter.write(post_data);
	        bufferedWriter.flush();
	        bufferedWriter.close();
	        outputStream.close();
	        InputStream inputStream = urlConnection.getInputStream();
	        BufferedReader bufferedReader = new BufferedReader(
	                new InputStreamReader(inputStream, "iso-8859-1"));
	        String result = "";
	        String line = "";
	        while ((line = bufferedReader.readLine()) != null) {
	            result += line;
	        }
            Log.e("REGISTER","Resp: " + result);
            Log.e("Exit","" + user_login);	        
	        bufferedReader.close();
	        inputStream.close();
	        urlConnection.disconnect();
	        
			try {
				JSONArray array_reg = new JSONArray(result);
				// Returns on the first element whose code is "100" (EXIT_OK) or "200"
				// (EXIT_FALSE); other codes are skipped.
				for (int i_reg = 0; i_reg < array_reg.length(); i_reg++) {
					JSONObject json_object_obj_reg = array_reg.getJSONObject(i_reg);
				String code_outcom = json_object_obj_reg.getString("code");

				if (code_outcom.equals("100")){
					return PrefsName.EXIT_OK;
				}else
				
				if (code_outcom.equals("200")){
					return PrefsName.EXIT_FALSE;
				} 	
				
				}
				} catch (JSONException e) { e.printStackTrace(); }
			
			// Reached for an empty array, for codes other than 100 or 200, or after unparseable
			// JSON, so any reply the code does not recognise counts as a failed logout; network
			// errors return null instead.
			return PrefsName.EXIT_FALSE;
			}  catch ( MalformedURLException e ) {e.printStackTrace();return null;} 
			     catch ( IOException e ) {e.printStackTrace();return null;}
			
		}

		// image message
					if (!method.equals(METOD.NEW_IMAGE)){
					} else {
						
						// TOPIC equals the operation name because it reads slot 0. USER_NAME is
						// read but not sent; the user_name part comes from the stored preference
						// instead.
						String TOPIC = arg0[0];
						String TITLE = arg0[1];
						String IMAGE = arg0[2];
						String USER_NAME = arg0[3];
						String SEND_TIME = arg0[4];
						String TOKEN = arg0[5];
						String MODE = arg0[6];
		
						// Path of a local image file; FileBody streams it as the "file" part of
						// the upload.
						File textFile = new File(IMAGE);
								Log.v("TAG", "textFile: " + IMAGE);
		
						try {
							HttpClient httpclient = new DefaultHttpClient();
						    HttpPost httppost = new HttpPost(PrefsName.getBaseUrl()+"send_image.php");
						    httppost.addHeader("X-Auth-Secret", X_AUTH_SECRET);
						    FileBody uploadFilePart = new FileBody(textFile);
						    // BROWSER_COMPATIBLE mode builds a multipart form of the kind the PHP
						    // side reads through its file upload handling; text parts are encoded
						    // as UTF-8 so non-ASCII names survive.
						    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						    Charset chars = Charset.forName("UTF-8");
						    reqEntity.addPart("topic", new StringBody(TOPIC,chars));
						    reqEntity.addPart("title", new StringBody(TITLE,chars));
						    reqEntity.addPart("token", new StringBody(TOKEN,chars));
						    // The sender's login, push token and name come from preferences, so
						    // they must have been saved by a previous login.
						    reqEntity.addPart("my_login", new StringBody(Global.getPrefsFromX(c, PrefsName.USER_LOGIN),chars));
						    reqEntity.addPart("my_token", new StringBody(Global.getPrefsFromX(c, PrefsName.USER_TOKEN_PUSH),chars));
						    reqEntity.addPart("user_name", new StringBody(Global.getPrefsFromX(c, PrefsName.USER_NAME),chars));
						    reqEntity.addPart("send_time", new StringBody(SEND_TIME,chars));
						    reqEntity.addPart("mode", new StringBody(MODE,chars));
		
						    reqEntity.addPart("file", uploadFilePart);
						    httppost.setEntity(reqEntity); 
						    HttpResponse response = httpclient.execute(httppost);
						    HttpEntity resEntity = response.getEntity();
		
						    // The response body is only logged, and NEW_POST_OK is returned
						    // whenever a body exists. A null entity or an IOException falls
						    // through to the final return null.
						    if (resEntity != null) {
						    	String response_push = EntityUtils.toString(resEntity).trim();
						    	Log.v("TAG", "Response: " + response_push);
						    	return PrefsName.NEW_POST_OK;
						    }          
						} catch (IOException e1) {
								e1.printStackTrace();
						}			
					}

			// text message
			if (!method.equals(METOD.NEW_MESSAGE)){
			} else {
				
				// Same positional layout as the image message, with slot 2 holding the message
				// text instead of a file path; slot 3 is again not sent.
				String TOPIC = arg0[0];
				String TITLE = arg0[1];
				String MESSAGE = arg0[2];
				String USER_NAME = arg0[3];
				String SEND_TIME = arg0[4];
				String TOKEN = arg0[5];
				String MODE = arg0[6];

				String result = "";
				HttpURLConnection urlConnection = null;
				try {
				// Text messages go to push.php, like the delivery, seen and online reports, and
				// are told apart on the server by their topic and fields.
				urlConnection = (HttpURLConnection) new URL( PUSH_URL ).openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
				urlConnection.setDoOutput(true);
				OutputStream outputStream = urlConnection.getOutputStream();
		        BufferedWriter bufferedWriter = new BufferedWriter(
		                new OutputStreamWriter(outputStream, "UTF-8"));
		        String post_data = URLEncoder.encode("topic", "UTF-8") + "=" + URLEncoder.encode(TOPIC, "UTF-8") + "&"
		        				  +URLEncoder.encode("title", "UTF-8") + "=" + URLEncoder.encode(TITLE, "UTF-8") + "&"
		        				  +URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(TOKEN, "UTF-8") + "&"
		        				  +URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(MESSAGE, "UTF-8") + "&"
		        				  +URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(Global.getPrefsFromX(c, PrefsName.USER_TOKEN_PUSH), "UTF-8") + "&"
		        				  +URLEncoder.encode("my_login", "UTF-8") + "=" + URLEncoder.encode(Global.getPrefsFromX(c, PrefsName.USER_LOGIN), "UTF-8") + "&"
		        				  +URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(Global.getPrefsFromX(c, PrefsName.USER_NAME), "UTF-8") + "&"
		        				  +URLEncoder.encode("send_time", "UTF-8") + "=" + URLEncoder.encode(SEND_TIME, "UTF-8") + "&"
		        				  +URLEncoder.encode("mode", "UTF-8") + "=" + URLEncoder.encode(MODE, "UTF-8"); 
		        bufferedWriter.write(post_data);
		        bufferedWriter.flush();
		        bufferedWriter.close();
		        outputStream.close();
		        InputStream inputStream = urlConnection.getInputStream();
		        BufferedReader bufferedReader = new BufferedReader(
		                new InputStreamReader(inputStream, "UTF-8"));
		        String line = "";
		        while ((line = bufferedReader.readLine()) != null) {
		            result += line;
		        }
		        Log.e("NEW MSG","Resp: " + result);
		        bufferedReader.close();
		        inputStream.close();
		        urlConnection.disconnect();
		        
					String message_id = "";
					// Starts as "not sent", so a reply with neither success nor failure equal to
					// "1" is reported as not sent.
					NEW_MESSAGE_RESPONSE = c.getResources().getString(R.string.info_message_not_send);
		        
					try {

						JSONObject obj = new JSONObject(result);

					    // getString throws JSONException for a missing key, so a reply lacking any
					    // of these four fields jumps to the catch, which still saves the default
					    // message.
					    String multicast_id = obj.getString("multicast_id");
					    String success=obj.getString("success");
					    String failure=obj.getString("failure");
					    String canonical_ids=obj.getString("canonical_ids");

						if (success != null){
							if ("1".equals(success)){
								NEW_MESSAGE_RESPONSE = c.getResources().getString(R.string.info_message_send);
							}
						}

						// Failure is checked after success and so takes priority; for example
						// success "1" and failure "1" leave the "not sent" text.
						if (failure != null){
							if ("1".equals(failure)){
								NEW_MESSAGE_RESPONSE = c.getResources().getString(R.string.info_message_not_send);
							}
						}
		        
					    // The outcome is stored under the recipient token, so each conversation
					    // partner keeps their own last send result.
					    Global.setPrefsUserResponce(c, TOKEN, NEW_MESSAGE_RESPONSE);
					    
						Log.e("RESP", "multicast_id:"+multicast_id + " failure:" + failure + " success:" + success);
						
					    JSONArray jArray=obj.getJSONArray("results");
					    
					    // Only the message_id of the last result is kept in the local variable,
					    // and it is used only for logging.
					    for(int i=0;i<jArray.length();i++){
					    	JSONObject json = jArray.getJSONObject(i);                      
					    	message_id = json.getString("message_id");
					    	Log.e("RESP", "message_id:"+message_id);
					    }
						
						
						} catch (JSONException e) { e.printStackTrace(); Global.setPrefsUserResponce(c, TOKEN, NEW_MESSAGE_RESPONSE); }
		        
				// Returned whenever the HTTP exchange finished, even if the JSON could not be
				// read, so onPostExecute always shows NEW_MESSAGE_RESPONSE; an IOException falls
				// through and the call ends with null.
				return PrefsName.RESP_NEW_MESSAGE;
				
				}  catch ( MalformedURLException e ) {e.printStackTrace();} 
				     catch ( IOException e ) {e.printStackTrace();}
				
			}	
  		// delivery report
  			if (!method.equals(METOD.MESSAGE_DELIVERED)){
  			} else {
  				
  				// The layout here is topic (the operation name), token, title, delete path and
  				// temporary message id; it differs from the message blocks, where the token is in
  				// slot 5.
  				String TOPIC = arg0[0];
  				String TOKEN = arg0[1];
  				String TITLE = arg0[2];
  				String DELETE_PTH = arg0[3];
  				String MESSAGE_ID_TEMP = arg0[4];

  				// URLEncoder.encode throws NullPointerException on null, so a missing temporary id
  				// is sent as an empty value instead.
  				if (MESSAGE_ID_TEMP == null) MESSAGE_ID_TEMP = "";
  				
  				  Log.e("message_id_temp", "" + MESSAGE_ID_TEMP);
  				
  				String result = "";
  				HttpURLConnection urlConnection = null;
  				try {
  				urlConnection = (HttpURLConnection) new URL( PUSH_URL ).openConnection();
  				urlConnection.setRequestMethod("POST");
  				urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
  				urlConnection.setDoOutput(true);
  				OutputStream outputStream = urlConnection.getOutputStream();
  		        BufferedWriter bufferedWriter = new BufferedWriter(
  		                new OutputStreamWriter(outputStream, "UTF-8"));
  		        String post_data = 
  		        				  URLEncoder.encode("topic", "UTF-8") + "=" + URLEncoder.encode(TOPIC, "UTF-8") + "&"
  						         +URLEncoder.encode("title", "UTF-8") + "=" + URLEncoder.encode(TITLE, "UTF-8") + "&"
  						         +URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(TOKEN, "UTF-8") + "&"
  						         +URLEncoder.encode("delete_path", "UTF-8") + "=" + URLEncoder.encode(DELETE_PTH, "UTF-8") + "&"
  						         +URLEncoder.encode("message_id_temp", "UTF-8") + "=" + URLEncoder.encode(MESSAGE_ID_TEMP, "UTF-8"); 
		        
  		        bufferedWriter.write(post_data);
  		        bufferedWriter.flush();
  		        bufferedWriter.close();
  		        outputStream.close();
  		        InputStream inputStream = urlConnection.getInputStream();
  		        BufferedReader bufferedReader = new BufferedReader(
  		                new InputStreamReader(inputStream, "iso-8859-1"));
  		        String line = "";
  		        while ((line = bufferedReader.readLine()) != null) {
  		            result += line;
  		        }
  		        Log.e("NEW MSG","Resp: " + result);

  		        bufferedReader.close();
  		        inputStream.close();
  		        urlConnection.disconnect();
  		        
	              // The reply is logged but not parsed; completing the exchange is enough to
	              // report the delivery.
	              return PrefsName.RESP_MESSAGE_DELIVERED;
  		        
  				}  catch ( MalformedURLException e ) {e.printStackTrace();} 
  				     catch ( IOException e ) {e.printStackTrace();}
  				    catch ( NullPointerException e ) { Log.e("ERROR", e.toString());}
  				
  			}	
	    	// seen report and online checks
           if (method.equals(METOD.MESSAGE_SEEN) ||
  			   method.equals(METOD.CHECK_USER_ONLINE) ||
  			   method.equals(METOD.CHECK_USER_ONLINE_RESPONSE)		   
        		   ){

				// All three operations send the same three fields, and the login goes in the
				// "title" field; only the operation name sent as topic differs.
				String TOPIC = arg0[0];
				String TOKEN = arg0[1];
				String LOGIN = arg0[2];

				Log.e("MESSAGE_SEEN_TEST", "regID: |"+TOKEN +"| login:" + LOGIN + " topic: " + TOPIC);

				
				String result = "";
				HttpURLConnection urlConnection = null;
				try {
				urlConnection = (HttpURLConnection) new URL( PUSH_URL ).openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
				urlConnection.setDoOutput(true);
				OutputStream outputStream = urlConnection.getOutputStream();
		        BufferedWriter bufferedWriter = new BufferedWriter(
		                new OutputStreamWriter(outputStream, "UTF-8"));
		        String post_data = 
		        				  URLEncoder.encode("topic", "UTF-8") + "=" + URLEncoder.encode(TOPIC, "UTF-8") + "&"
				        		 +URLEncoder.encode("title", "UTF-8") + "=" + URLEncoder.encode(LOGIN, "UTF-8") + "&"
				        		 +URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(TOKEN, "UTF-8"); 

				  
		        bufferedWriter.write(post_data);
		        bufferedWriter.flush();
		        bufferedWriter.close();
		        outputStream.close();
		        InputStream inputStream = urlConnection.getInputStream();
		        BufferedReader bufferedReader = new BufferedReader(
		                new InputStreamReader(inputStream, "iso-8859-1"));
		        String line = "";
		        while ((line = bufferedReader.readLine()) != null) {
		            result += line;
		        }
		        Log.e("NEW MSG","Resp: " + result);
		        bufferedReader.close();
		        inputStream.close();
		        urlConnection.disconnect();
		        
               // One of these three always matches, because the block is entered only for these
               // methods, so a completed exchange never falls through.
               if (method.equals(METOD.MESSAGE_SEEN)) return PrefsName.RESP_MESSAGE_SEEN;		       
               if (method.equals(METOD.CHECK_USER_ONLINE)) return PrefsName.RESP_USER_ONLINE;
               if (method.equals(METOD.CHECK_USER_ONLINE_RESPONSE)) return PrefsName.RESP_USER_ONLINE_RESPONSE;
		        		        
				
				}  catch ( MalformedURLException e ) {e.printStackTrace();} 
				     catch ( IOException e ) {e.printStackTrace();}
				    catch ( NullPointerException e ) { Log.e("ERROR", e.toString());}
				
			}	
  			
				   
        // registration
        if (!method.equals(METOD.REGISTER)){} 
        else {
                // Slots 1 to 5 are login, password, display name, device id and public flag, sent
                // in that order as form fields.
                String REG_LOGIN = arg0[1];
                String REG_PASS = arg0[2];
                String REG_NAME = arg0[3];
                String REG_IMEI = arg0[4];
                String REG_PUBLIC = arg0[5];
                				
                                String result = "";
                                HttpURLConnection urlConnection = null;
                                try {
                                urlConnection = (HttpURLConnection) new URL( REG_URL2 ).openConnection();
                                urlConnection.setRequestMethod("POST");
                                urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
                                urlConnection.setDoOutput(true); 

                                OutputStream outputStream = urlConnection.getOutputStream();
                                BufferedWriter bufferedWriter = new BufferedWriter(
                                        new OutputStreamWriter(outputStream, "UTF-8"));
                                
                                String post_data = URLEncoder.encode("user_login", "UTF-8") + "=" + URLEncoder.encode(REG_LOGIN, "UTF-8") + "&"
                                				+ URLEncoder.encode("user_pass", "UTF-8") + "=" + URLEncoder.encode(REG_PASS, "UTF-8") + "&"
                                				+ URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(REG_NAME, "UTF-8") + "&"
                                				+ URLEncoder.encode("imei", "UTF-8") + "=" + URLEncoder.encode(REG_IMEI, "UTF-8")+ "&"
                                				+ URLEncoder.encode("public", "UTF-8") + "=" + URLEncoder.encode(REG_PUBLIC, "UTF-8");

                                bufferedWriter.write(post_data);
                                bufferedWriter.flush();
                                bufferedWriter.close();
                                outputStream.close();
                                InputStream inputStream = urlConnection.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(
                                        new InputStreamReader(inputStream, ENCODING));
                                
                                String line = "";
                                while ((line = bufferedReader.readLine()) != null) {
                                    result += line;
                                }
                                
                                Log.e("REGISTER","Resp: " + result);

                                bufferedReader.close();
                                inputStream.close();
                                urlConnection.disconnect();

                                // The raw server text is returned unparsed, and onPostExecute
                                // compares it (after removing spaces) against REGISTRATION_OK and
                                // REGISTRATION_FAIL.
                                return result;
                                
                                }catch ( MalformedURLException e ) {e.printStackTrace();} 
                                catch ( IOException e ) {e.printStackTrace();}
                                // Reached only after a network exception, so onPostExecute takes
                                // no branch and just restores the views.
                                return null;
        }		
        // login
		if (!method.equals(METOD.LOGIN)) {
		} else {

			// Slots 1 to 4 are login name, password, device id and public flag; the password is
			// sent in the form body over the connection's scheme.
			String login_name = arg0[1];
			String login_pass = arg0[2];
			String login_imei = arg0[3];
			String login_public = arg0[4];

			HttpURLConnection urlConnection_login = null;

				try {
					urlConnection_login = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
					urlConnection_login.setRequestMethod("POST");

					urlConnection_login.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
					urlConnection_login.setDoOutput(true); 

					urlConnection_login.setDoInput(true); 

					OutputStream outputStream_login = urlConnection_login.getOutputStream();
			        BufferedWriter bufferedWriter_login = new BufferedWriter(
			                new OutputStreamWriter(outputStream_login, "UTF-8"));
			        String post_data = URLEncoder.encode("login_name", "UTF-8") + "=" + URLEncoder.encode(login_name, "UTF-8") +"&"
			        				+ URLEncoder.encode("login_pass", "UTF-8") + "=" + URLEncoder.encode(login_pass, "UTF-8") + "&"
	                				+ URLEncoder.encode("imei", "UTF-8") + "=" + URLEncoder.encode(login_imei, "UTF-8")+ "&"
	                				+ URLEncoder.encode("public", "UTF-8") + "=" + URLEncoder.encode(login_public, "UTF-8");

			        bufferedWriter_login.write(post_data);
			        bufferedWriter_login.flush();
			        bufferedWriter_login.close();
			        outputStream_login.close();
			        InputStream inputStream_login = urlConnection_login.getInputStream();
			        BufferedReader bufferedReader_login = new BufferedReader(
			                new InputStreamReader(inputStream_login, "UTF-8"));
			        
			        
			        String result_login = "";
			        String line_login = "";
			        while ((line_login = bufferedReader_login.readLine()) != null) {
			            result_login += line_login;
			        }

			        bufferedReader_login.close();
			        inputStream_login.close();
			        urlConnection_login.disconnect();
			        			        
					try {
						
						Log.e("response", result_login);
								            
			            // Only the first element of the reply array is read; getString throws if
			            // code, name, image, version or url is missing, and that JSONException
			            // leads to LOGIN_FAIL.
			            JSONArray array_login = new JSONArray(result_login);
						
						if (array_login.length() > 0){
							
							JSONObject json_object_obj_num_followers = array_login.getJSONObject(0);									

							String code = json_object_obj_num_followers.getString("code");
							String name = json_object_obj_num_followers.getString("name");
							String login_image = json_object_obj_num_followers.getString("image");
							String version = json_object_obj_num_followers.getString("version");
							// Saved before the code is checked, so the update screen can open even
							// when the login itself failed.
							NEW_URL_DOWNLOAD = json_object_obj_num_followers.getString("url");

							Log.e("VERSION", "code: "+10311 + " name: " + "1.0.3");
							
							// Name and photo are stored only when the code is LOGIN_OK, because
							// onPostExecute opens MainActivity for that code alone.
							if (code.equals(PrefsName.LOGIN_OK)){
								Global.setPrefsToX(c, PrefsName.USER_NAME, name);
								Global.setPrefsToX(c, PrefsName.USER_PHOTO, login_image);
							} 	
							
						
							// An empty or non-numeric version leaves code_i at 0; the parse error
							// is ignored, so the login code is returned unchanged.
							if (!version.equals("")){
								try{
									code_i = Integer.parseInt(version);
								} catch (NumberFormatException ex){}
								
							}
							
							// 10311 is the installed version code
							if (code_i > 10311){
								// The version check wins over the login code: for example, version
								// "10400" gives 10400 > 10311, so DOWNLOAD_UPDATE is returned
								// whatever the code, while "10311" or "" returns the code itself.
								return PrefsName.DOWNLOAD_UPDATE;
							} else {return code;}
				            
							
							
						} else {
				            // An empty array means no account data came back, and is treated as a
				            // failed login.
				            return PrefsName.LOGIN_FAIL;
				        }

						} catch (JSONException e) { e.printStackTrace(); }
					} catch (MalformedURLException e) {e.printStackTrace();return PrefsName.LOGIN_FAIL;}
					  catch (IOException e1) {e1.printStackTrace();return PrefsName.LOGIN_FAIL;}
				 

			// Reached after a JSONException, so a malformed login reply looks like a failed login
			// to the user.
			return PrefsName.LOGIN_FAIL;
		}	

		
		// user search
		if (!method.equals(METOD.GET_USER)) {
		} else {
						
			// Slots 1 to 3 are the search text, a mode and a login; they are sent as serch, mode
			// and login together with the stored own login.
			String login_serch = arg0[1];
			String login_mode = arg0[2];
			String login_ID = arg0[3];
				 

			HttpURLConnection urlConnection_follow = null;

				try {
					urlConnection_follow = (HttpURLConnection) new URL(USER_URL).openConnection();
					urlConnection_follow.setRequestMethod("POST");
					urlConnection_follow.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
					
					urlConnection_follow.setDoOutput(true); 
					urlConnection_follow.setDoInput(true); 

					OutputStream outputStream_follow = urlConnection_follow.getOutputStream();
			        BufferedWriter bufferedWriter_follow = new BufferedWriter(
			                new OutputStreamWriter(outputStream_follow, "UTF-8"));
			        String post_data = URLEncoder.encode("serch", "UTF-8") + "=" + URLEncoder.encode(login_serch, "UTF-8") + "&" + URLEncoder.encode("login", "UTF-8") + "=" + URLEncoder.encode(login_ID, "UTF-8")+ "&" + URLEncoder.encode("mode", "UTF-8") + "=" + URLEncoder.encode(login_mode, "UTF-8")+ "&" + URLEncoder.encode("my_login", "UTF-8") + "=" + URLEncoder.encode(Global.getPrefsFromX(c, PrefsName.USER_LOGIN), "UTF-8");

			        bufferedWriter_follow.write(post_data);
			        bufferedWriter_follow.flush();
			        bufferedWriter_follow.close();
			        outputStream_follow.close();
			        InputStream inputStream_follow = urlConnection_follow.getInputStream();
			        BufferedReader bufferedReader_follow = new BufferedReader(
			                new InputStreamReader(inputStream_follow, "UTF-8"));
			        String result_follow = "";
			        String line_follow = "";
			        while ((line_follow = bufferedReader_follow.readLine()) != null) {
			            result_follow += line_follow;
			        }

			        bufferedReader_follow.close();
			        inputStream_follow.close();
			        urlConnection_follow.disconnect();
					try {

						Log.e("response", result_follow);
						
																
			            JSONArray array = new JSONArray(result_follow);

						
						// Each array element becomes a ListUser from its id, name, login, image
						// and public fields; a missing field aborts parsing, and the users added
						// before it stay in found_users but are not shown, because the block
						// returns null.
						for (int i = 0; i < array.length(); i++) {
							
							JSONObject json_object_obj = array.getJSONObject(i);
														
							String id = json_object_obj.getString("id");
						    String login_name = json_object_obj.getString("name");
						    String login = json_object_obj.getString("login");
						    String login_image = json_object_obj.getString("image");
						    String login_public = json_object_obj.getString("public");

							found_users.add(new ListUser(id, login_name,login,login_image,login_public));
							
							}
						
						// An empty array still returns USER_LIST_OK, which clears the visible list
						// in onPostExecute.
						return PrefsName.USER_LIST_OK;
						
						
						
				} catch (JSONException e) { e.printStackTrace();  }
				
			} catch (MalformedURLException e) {e.printStackTrace();}
			  catch (IOException e1) {e1.printStackTrace();}


		// This block always returns, so a failed search never reaches the later blocks.
		return null;}	
		
		
		// new profile photo
		if (!method.equals(METOD.NEW_IMAGE_PROFIL)) {
		} else {
			
			// The display name and login come from preferences rather than from the arguments;
			// slot 1 is the only argument used and holds the local image path.
			String user = Global.getPrefsFromX(c, PrefsName.USER_NAME);
			String login = Global.getPrefsFromX(c, PrefsName.USER_LOGIN);
			
						String file = arg0[1];
		
						File textFile = new File(file);
							Log.v("TAG", "textFile: " + file);
		
						Log.v("TAG", "login: " + login);
						Log.v("TAG", "postURL: " + IMAGE_URL);
		
						try {
							HttpClient httpclient = new DefaultHttpClient();
						    HttpPost httppost = new HttpPost(IMAGE_URL);
						    httppost.addHeader("X-Auth-Secret", X_AUTH_SECRET);
						    FileBody uploadFilePart = new FileBody(textFile);
						    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						    Charset chars = Charset.forName("UTF-8");
						    reqEntity.addPart("user", new StringBody(user,chars));
						    reqEntity.addPart("login", new StringBody(login,chars));
		
						    reqEntity.addPart("file", uploadFilePart);
						    httppost.setEntity(reqEntity);
		
						   
						    HttpResponse response = httpclient.execute(httppost);
						    HttpEntity resEntity = response.getEntity();
		
						    if (resEntity != null) {
						    	String response_push = EntityUtils.toString(resEntity).trim();
						    	Log.v("TAG", "Response: " + response_push);
						    	// The server's reply is kept with spaces removed; onPostExecute
						    	// decides between error and success from it.
						    	RESPONSE_NEW_IMAGE = response_push.replaceAll(" ","");
						    	
						    	return PrefsName.NEW_IMAGE_PROFIL;
						    } else { Log.e("TAG", "error response");}          
						} catch (IOException e1) {
								e1.printStackTrace();
						}
						
			} 
		
		
		
		// ban / unban user
		if (method.equals(METOD.BAN_USER)){
			
			String MY_LOGIN = arg0[1];
			String LOGIN = arg0[2];
			
			String result = "";
			HttpURLConnection urlConnection = null;
			
			try {
			urlConnection = (HttpURLConnection) new URL( BAN_USER_URL ).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("X-Auth-Secret", X_AUTH_SECRET);
			urlConnection.setDoOutput(true);
			OutputStream outputStream = urlConnection.getOutputStream();
	        BufferedWriter bufferedWriter = new BufferedWriter(
	                new OutputStreamWriter(outputStream, "UTF-8"));
	        String post_data = URLEncoder.encode("my_login", "UTF-8") + "=" +  URLEncoder.encode(MY_LOGIN, "UTF-8")  +"&"
						     + URLEncoder.encode("ban_user_login", "UTF-8") + "=" +  URLEncoder.encode(LOGIN, "UTF-8");
			
		        Log.e("BAN USER","Resp: " + post_data);
	        
	        bufferedWriter.write(post_data);
	        bufferedWriter.flush();
	        bufferedWriter.close();
	        outputStream.close();
	        InputStream inputStream = urlConnection.getInputStream();
	        BufferedReader bufferedReader = new BufferedReader(
	                new InputStreamReader(inputStream, "UTF-8"));
	        String line = "";
	        while ((line = bufferedReader.readLine()) != null) {
	            result += line;
	        }
	        
	        Log.e("REGISTER","Resp: " + result);
	        
	        bufferedReader.close();
	        inputStream.close();
	        urlConnection.disconnect();
	        
	            // Parsing happens inside the outer try, so bad JSON returns null rather than the
	            // raw reply.
	            JSONArray array_login = new JSONArray(result);
				
	            for (int i = 0; i < array_login.length(); i++) {
							
					JSONObject json_object_obj_ban_user = array_login.getJSONObject(i);									

					String code = json_object_obj_ban_user.getString("code");
					
					if (code.equals("100")) {Global.getPrefs(c).edit().putBoolean("userBan"+LOGIN, true).apply();}
					if (code.equals("101")) {Global.getPrefs(c).edit().putBoolean("userBan"+LOGIN, false).apply();}
					
	            	}
			
			// The raw reply is returned, so onPostExecute takes none of its branches unless the
			// text happens to equal one of the status constants; the ban state is already saved at
			// this point.
			return result;
			
			}  catch ( MalformedURLException e ) {e.printStackTrace();return null;} 
			     catch ( IOException e ) {e.printStackTrace();return null;
				  } catch (JSONException e) {e.printStackTrace();return null;
				}
			    
		}
			
				// Reached by unknown methods and by the blocks that fall through after a failure.
				return null;
			
		}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Runs on the UI thread with doInBackground's result. The fields that doInBackground set are
	 * safe to read here, because AsyncTask orders the two methods.
	 */
	@Override
	protected void onPostExecute(String result) {
		
		if (result != null)
		{		Log.e("result",result);
			
			// Spaces are removed before comparing, so that a raw server reply such as the
			// registration result matches a constant even with stray spaces.
			result = result.replaceAll(" ","");
		        
				// The earlier branches compare exactly, while those from RESP_USER_ONLINE onward
				// ignore case; only the first matching branch runs.
				if (result.equals(PrefsName.DOWNLOAD_UPDATE)){
					
					Intent i = new Intent(c, DownloadUpdate.class);
					i.putExtra(PrefsName.DOWNLOAD_UPDATE, NEW_URL_DOWNLOAD);
					// NEW_TASK plus CLEAR_TASK replaces the whole back stack, so Back cannot
					// return to the login screen after leaving for the update.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					c.startActivity(i);
					// Uses the static ActivityLogin.activity only when it is set, so this task can
					// finish after the login screen is gone.
					if (ActivityLogin.activity != null)ActivityLogin.activity.overridePendingTransition(R.anim.anim_main_alpha_new, R.anim.anim_main_alpha_exit);									
					
				} else
					
					if (result.equals(PrefsName.EXIT_FALSE)){
						Toast.makeText(c, c.getResources().getString(R.string.exit_error), Toast.LENGTH_LONG).show();
					} else
					
				  if (result.equals(PrefsName.EXIT_OK)){
						
						// Stored name, password and login are blanked before the login screen
						// opens, so the next start does not treat the user as signed in.
						Global.setPrefsToX(c, PrefsName.USER_NAME, "");
						Global.setPrefsToX(c, PrefsName.USER_PASS, "");
						Global.setPrefsToX(c, PrefsName.USER_LOGIN, "");					
						
						// Removes the app's private files, for example cached chat data, so that
						// the next account does not see them.
						Global.DeleteAll(c.getFilesDir());

						Intent intent = new Intent(c, ActivityLogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						c.startActivity(intent);
							
				   }  else
					   
				   if (result.equals(PrefsName.RESP_NEW_MESSAGE)){
					   
					   // The dialog's text view is static and may be null if the dialog was closed
					   // while the request ran; the stored per-token outcome is saved either way.
					   if (FragmentDialogUser.info_text != null)FragmentDialogUser.info_text.setText(NEW_MESSAGE_RESPONSE);
					   
				   } else				   
				   
				   if (result.equalsIgnoreCase(PrefsName.RESP_USER_ONLINE)){
						   
					   Log.e("ONLINE",result);
					   
				   } else					   
					   
					   if (result.equalsIgnoreCase(PrefsName.USER_LIST_OK)){
			
					   // The shared list is cleared and refilled even if list_user is null, so a
					   // user list built later still shows the latest results.
					   FragmentUser.list.clear();
					   FragmentUser.list.addAll(found_users);
					   if (FragmentUser.list_user != null) {
						
			            	// A new adapter is built and set, rather than notifying the old one,
			            	// and the earlier scroll position is then restored.
			            	FragmentUser.adapter_user = new AdapterUser(c,R.layout.row_user,FragmentUser.list);
							FragmentUser.list_user.setAdapter(FragmentUser.adapter_user);
	
							// A saved position of 0 is skipped, since a fresh adapter already
							// starts at the top.
							if (MainActivity.LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION != 0)FragmentUser.list_user.setSelection(MainActivity.LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION);
							
					   }
				
				   } else
				
					   	   if (result.equalsIgnoreCase(PrefsName.REGISTRATION_OK)){
				
										// Registration success goes straight into MainActivity;
										// the login data is not stored here, so it must be saved
										// before the task is run.
										Intent i = new Intent(c, MainActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										c.startActivity(i);
										
										if (ActivityRegister.activity != null)ActivityRegister.activity.overridePendingTransition(R.anim.anim_main_alpha_new, R.anim.anim_main_alpha_exit);
										
				   } else
					   
					   if (result.equalsIgnoreCase(PrefsName.REGISTRATION_FAIL)){
								
							Toast.makeText(c, c.getResources().getString(R.string.register_login_exist), Toast.LENGTH_LONG).show();
							   
					   } else

					   if (result.equalsIgnoreCase(PrefsName.LOGIN_OK)){
							   
							Intent i = new Intent(c, MainActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							c.startActivity(i);
											
							if (ActivityLogin.activity != null) ActivityLogin.activity.overridePendingTransition(R.anim.anim_main_alpha_new, R.anim.anim_main_alpha_exit);
   
					   } else
				
						   if (result.equalsIgnoreCase(PrefsName.LOGIN_FAIL)){
							   
							   Toast.makeText(c, c.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							   // Brings the input form back and hides form_in, so the user can try
							   // again after a failed login.
							   if (ActivityLogin.form_login != null)ActivityLogin.form_login.setVisibility(View.VISIBLE);
							   if (ActivityLogin.form_in != null)ActivityLogin.form_in.setVisibility(View.GONE);
	
						   } else
							   
							   if (result.equalsIgnoreCase(PrefsName.NEW_IMAGE_PROFIL)){
								   								   
				            		if (RESPONSE_NEW_IMAGE != null) {

									
									// Both comparisons are always evaluated; "0" or "-1" shows an
									// error toast and leaves the stored photo unchanged.
									if(RESPONSE_NEW_IMAGE.equalsIgnoreCase("0") | RESPONSE_NEW_IMAGE.equalsIgnoreCase("-1")){
										
										Toast.makeText(c, "Ошибка", Toast.LENGTH_LONG).show();
										
									} else {

										// The new photo name is stored first and then pushed to
										// the main screen, which happens only if its profile_image
										// view exists.
										Global.setPrefsToX(c, PrefsName.USER_PHOTO,RESPONSE_NEW_IMAGE);
										
										if (MainActivity.profile_image != null)MainActivity.updeteMainPhoto(RESPONSE_NEW_IMAGE);
										
									}
								   
								   
				            		}
								   
						   }
			   
		}

		// Runs for every result, null included, returning both views to their state before
		// onPreExecute.
		if (st_visible != null)st_visible.setVisibility(View.GONE);		
		if (st_gone != null)st_gone.setVisibility(View.VISIBLE);
		
		}
}
