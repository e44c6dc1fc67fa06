/*
 * Builds and runs a single HTTP request with Apache HttpClient. execute picks the request type,
 * queryString appends the params to GET and DELETE URLs, and withForm puts them in a form body for
 * POST and PUT. executeRequest then stores the status code, the reason phrase and the body for the
 * getters.
 */
package za.co.cyvivik.kauai.classes;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP call. GET and DELETE carry the params in the query string, POST and PUT as a form
 * body. After execute, the status code, the body and the status line's reason are kept.
 */
public class RestClient {

	/**
	 * addParams keeps appending and nothing clears the list, so a reused client sends the earlier
	 * params again.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private String url;
	private int responseCode;
	private String message;
	/**
	 * This is left untouched when a response has no entity, so it keeps any earlier value or stays
	 * null.
	 */
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void addParams(ArrayList<NameValuePair> params) {
		this.params.addAll(params);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	/**
	 * Statuses such as 404 or 500 do not throw. Callers read getResponseCode. I/O and protocol
	 * failures propagate as exceptions.
	 */
	public void execute(RequestMethod method) throws Exception {
		switch (method) {
		case GET:
			executeRequest(new HttpGet(url + queryString()));
			break;
		case DELETE:
			executeRequest(new HttpDelete(url + queryString()));
			break;
		case POST:
			executeRequest(withForm(new HttpPost(url)));
			break;
		case PUT:
			executeRequest(withForm(new HttpPut(url)));
			break;
		}
	}

	// The URL may already hold a query, as "profile?auth_token=..." does.
	private String queryString() {
		if (params.isEmpty()) {
			return "";
		}
		// For example, with params a=1 and b=x y: "stores" becomes "stores?a=1&b=x+y", and
		// "profile?auth_token=t" becomes "profile?auth_token=t&a=1&b=x+y".
		return (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
	}

	private HttpUriRequest withForm(HttpEntityEnclosingRequestBase request) throws Exception {
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return request;
	}

	private void executeRequest(HttpUriRequest request) throws Exception {
		HttpResponse httpResponse = getNewHttpClient().execute(request);
		responseCode = httpResponse.getStatusLine().getStatusCode();
		message = httpResponse.getStatusLine().getReasonPhrase();

		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			response = EntityUtils.toString(entity, "UTF-8");
		}
	}

	/**
	 * A fresh DefaultHttpClient is made for each request, so no connection or cookie state carries
	 * over between calls.
	 */
	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
