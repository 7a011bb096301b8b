/*
 * Sends one JSON request on a background thread and routes the reply to a handler chosen by the
 * request's return type. The constructor starts the task at once, so creating the object is what
 * sends the request. doInBackground encrypts the body with DES under Noti.KEY when Noti.ENCRYPTED
 * is set, posts it as text, and decrypts and parses a 200 reply into a ResultObject. Every failing
 * outcome is marked SC_FORBIDDEN. onPostExecute then runs on the main thread and, for an OK
 * result, builds the matching response handler with the request's extra data.
 */
package pl.dalmevia.android.noti;

import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class AsyncJsonHttpObjectAction extends AsyncTask<AsyncJsonObject, Void, ResultObject>
{
	Noti     noti;
	boolean  isDone = false;

	public AsyncJsonHttpObjectAction(AsyncJsonObject ob, Noti noti)
	{
		this.noti = noti;
		// An AsyncTask instance can execute only once, so each request needs a new object, and
		// construction must happen on the main thread.
		this.execute(ob);
	}

	@Override
	protected void onPreExecute()
	{

	}

	@Override
	protected ResultObject doInBackground(AsyncJsonObject... jObject)
	{
		// The result carries the request's type and extra data so onPostExecute can choose a
		// handler and hand the extra data to it.
		ResultObject responseJson = new ResultObject(jObject[0].getType());
			
		responseJson.setAddData(jObject[0].getAddData());
		String parameterPass = null;
		if(jObject.length > 0)
		{
			if(Noti.ENCRYPTED)
			{
				try
				{
					DESEncryption d = new DESEncryption(Noti.KEY);
					parameterPass = d.encrypt(jObject[0].getJSON().toString());	
				}catch(Exception e)
				{
					Noti.log(e);
					// Every failure path uses SC_FORBIDDEN, so onPostExecute can only tell OK from
					// not OK, never why.
					responseJson.JSON_STATUS = HttpStatus.SC_FORBIDDEN;
					return responseJson;
				}
				
			}else
			{
				parameterPass = jObject[0].getJSON().toString();
			}

			Noti.log("doInBackground", parameterPass+" url: "+jObject[0].getUrl());
		}		

		HttpClient httpClient = new DefaultHttpClient();
		try
		{

			HttpPost httpPost = new HttpPost(jObject[0].getUrl());
			// Only the connection timeout is set (10000 ms = 10 s); reading the reply keeps the
			// client's default socket timeout.
			int timeoutSocket = 10000; //miliseconds
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutSocket);
			StringEntity se = new StringEntity(parameterPass,"UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Content-type", "text/plain "); 
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			Noti.log("InputStream", "parameterPass: "+jObject[0].getType());
			// A reply counts only with a body and status 200. In both branches the body is read
			// whole and decrypted when encryption is on, and a decrypt error lands in the catch
			// below.
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String cont;
				if(Noti.ENCRYPTED)
				{
					DESEncryption d = new DESEncryption(Noti.KEY);
					cont = d.decrypt(EntityUtils.toString(entity));
				}
				else
				{
					cont = EntityUtils.toString(entity);
				}
				
				if (responseJson.setJSONString(cont))
				{
					responseJson.JSON_STATUS = HttpStatus.SC_OK;

				} else
				{
					// An answer that is not JSON leaves no object for the handlers.
					responseJson.JSON_STATUS = HttpStatus.SC_FORBIDDEN;
				}

			} else
			{
				String cont;
				if(Noti.ENCRYPTED)
				{
					DESEncryption d = new DESEncryption(Noti.KEY);
					cont = d.decrypt(EntityUtils.toString(entity));
				}
				else
				{
					cont = EntityUtils.toString(entity);
				}
				Noti.log("doInBackground", "NOT OK: "+cont);
				responseJson.JSON_STATUS = HttpStatus.SC_FORBIDDEN;
			}

		} catch (Exception e)
		{
			Noti.log("HTTP Exception", e.toString());
			responseJson.JSON_STATUS = HttpStatus.SC_FORBIDDEN;
		} finally
		{
			// A new client is created per request, so its connection manager is shut down here on
			// every path.
			httpClient.getConnectionManager().shutdown();
		}

		return responseJson;
	}

	@Override
	protected void onPostExecute(ResultObject s)
	{
		if(s.getJSonStatus() == HttpStatus.SC_OK)
		{
			if(s.TYPE == JsonObjectReturnType.RESPONSE_CLIENT_DTO)
			{
				new RegisterResponseJSON(s.getJSONObject(),noti);
				Noti.actionProgress(s.TYPE);
				
			}else if(s.TYPE == JsonObjectReturnType.RESPONSE_CONFIGURATION_DTO)
			{
				new ConfigurationResponseJSON(s.getJSONObject(),noti);
				Noti.actionProgress(s.TYPE);
			}
			else if(s.TYPE == JsonObjectReturnType.RESPONSE_CONTENT_DTO)
			{
				new ContentResponseJSON(s.getJSONObject(),noti);
				Noti.actionProgress(s.TYPE);
			}
			else if(s.TYPE == JsonObjectReturnType.RESPONSE_TAGS_DTO)
			{
				// A tags reply is followed by a configuration request instead of an actionProgress
				// call.
				new TagsResponseJSON(s.getJSONObject(),noti);
				Noti.getConfiguration();
				
			}else if(s.TYPE == JsonObjectReturnType.RESPONSE_ADD_STATS_DTO)
			{
				// The extra data must have the type each request set: a Long stats ID here, an
				// AvNotyfication for clicked and notified replies. Any other type throws
				// ClassCastException on the main thread.
				new AdditionalStatsResponseJSON(s.getJSONObject(),noti, (Long)s.getAddData());
				
			}else if(s.TYPE == JsonObjectReturnType.RESPONSE_CLICKED_DTO)
			{
				new ClickedStatsResponseJSON(s.getJSONObject(),noti, (AvNotyfication)s.getAddData());
				
			}else if(s.TYPE == JsonObjectReturnType.RESPONSE_NOTIFED_DTO)
			{
				new NotyficationStatsResponsJSON(s.getJSONObject(),noti, (AvNotyfication)s.getAddData());
			}
			else
			{
				Noti.log("onPostExecute", "ELSE OK");
			}


		}else
		{
			// On failure the four main request types log only the generic line below; the others
			// also log "ELSE NOT OK".
			if(s.TYPE == JsonObjectReturnType.RESPONSE_CLIENT_DTO ||
			   s.TYPE == JsonObjectReturnType.RESPONSE_CONFIGURATION_DTO ||
			   s.TYPE == JsonObjectReturnType.RESPONSE_CONTENT_DTO ||
			   s.TYPE == JsonObjectReturnType.RESPONSE_TAGS_DTO)
			{
			}
			else
			{
				Noti.log("onPostExecute", "ELSE NOT OK");
			}
			Noti.log("onPostExecute", " HttpStatus NOT OK");
		}
	}
}
