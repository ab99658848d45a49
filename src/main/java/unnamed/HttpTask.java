/*
 * Base class for form POST requests made through an async HTTP client. A subclass builds an
 * entity, passes it to createRequest along with getHeaders() and createResponseHandler(), and then
 * hands the returned handle to addRequest. The response handler decodes the body to a string and
 * routes it to the abstract onSuccess or onFailure. When there is no body it calls
 * onNetworkUnavailable instead. Headers are parsed again from a constant of Key=Value lines on
 * every call.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public abstract class HttpTask {
	/**
	 * Each line of the form Key=Value becomes one request header, so this single line yields one
	 * header named "KEY".
	 */
	private static final String keyHeader = "KEY=YOUR_API_KEY"; 
	
	/**
	 * Client subclass that lets createCustomRequest supply the request object. When that method
	 * returns null, the library's default request is built.
	 */
	private AsyncHttpClient clientFactory = new AsyncHttpClient() {
		
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request, String responseEncoding, ResponseHandlerInterface handler, Context requestContext) {
			AsyncHttpRequest responseData = HttpTask.this.createCustomRequest(httpClient, httpContext, request, responseEncoding, handler, requestContext);
			return responseData == null ? super.newAsyncHttpRequest(httpClient, httpContext, request, responseEncoding, handler, requestContext) : responseData;
		}
		
	};
	/**
	 * Holds the handles passed to addRequest; null handles are not stored.
	 */
	private final List<RequestHandle> pendingRequests = new LinkedList<RequestHandle>();
	protected Context context;
	
	public HttpTask(Context context) {
		this.context = context;
	}
	
	protected RequestHandle createRequest(AsyncHttpClient clientFactory, String url, Header[] headers, HttpEntity entity, ResponseHandlerInterface handler) {
		// Every request from this class is a POST tied to the stored context, whichever subclass
		// builds it.
		return clientFactory.post(context, url, headers, entity, null, handler);
	}
	
	protected void addRequest(RequestHandle requestHandle) {
		if (requestHandle != null) {
			pendingRequests.add(requestHandle);
		}
	}
	
	protected AsyncHttpClient getClientFactory() {
		return clientFactory;
	}
	
	protected Header[] getHeaders() {
		List<Header> headers = parseHeaders();
		return headers.toArray(new Header[headers.size()]);
	}
	
	private List<Header> parseHeaders() {
		List<Header> headers = new ArrayList<Header>();
		String headerLines = getKeyHeader() == null ? null : getKeyHeader().toString();
		// A null constant or one of three characters or fewer produces an empty header list.
		if (headerLines != null && headerLines.length() > 3) {
			String headerDelimiter = "\\r?\\n";
			String[] lines = headerLines.split(headerDelimiter);
			for (String line : lines) {
				try {
					// Splits at the first '=', so later '=' signs stay in the value: "k=a=b" gives
					// key "k" and value "a=b". Both parts are trimmed, so "A = b" gives "A" and
					// "b".
					int separatorIndex = line.indexOf('=');
					// indexOf returns -1 when there is no '=' and 0 for a leading '='. Both are
					// rejected so that every key has at least one character: "abc" and "=x" are
					// skipped.
					if (1 > separatorIndex) {
						throw new IllegalArgumentException("Wrong header format, may be 'Key=Value' only");
					}
					String key = line.substring(0, separatorIndex).trim();
					String value = line.substring(separatorIndex+1).trim();
					headers.add(new BasicHeader(key, value));
				} catch (Throwable tr) {
					// Silently skip 
				}
			}
		}
		return headers;
	}
	
	protected ResponseHandlerInterface createResponseHandler() {
		// Each call builds a new handler bound to this task, so its callbacks reach this
		// instance's overrides.
		return new AsyncHttpResponseHandler() {
			
			@Override
			public void onFinish() {
						
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body is treated as an unavailable network, whatever the status code. The
				// body is decoded with the platform default charset.
				if (responseBody != null) {
					HttpTask.this.onSuccess(new String(responseBody));
				} else {
					onNetworkUnavailable();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					HttpTask.this.onFailure(new String(responseBody));
				} else {
					onNetworkUnavailable();
				}
			}
		};
	}
	
	protected abstract void onSuccess(String response);
	protected abstract void onFailure(String response);
	protected abstract void onNetworkUnavailable();
	
	/**
	 * Returning null makes the overridden client fall back to its standard request.
	 */
	private AsyncHttpRequest createCustomRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request, String responseEncoding, ResponseHandlerInterface handler, Context requestContext) {
		// Do nothing
		return null;
	}
	
	private String getKeyHeader() {
		return keyHeader;
	}
}
