package com.draderen.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draderen.library.utils.DLog;
import com.draderen.library.utils.EncryptionUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * The Class NetworkManager.
 */
public class NetworkManager {

    /** Indicates process success. */
    public final static int OK = 0;

    /**
     * Indicates than an unknown error occurred with the network during the
     * service call.
     */
    public final static int ERROR_GENERIC_UNKNOWN = -100000;

    /**
     * Indicates that an unknown exception occurred with the network during the
     * service call.
     */
    public final static int ERROR_GENERIC_EXCEPTION = -100001;

    /** Indicates that there was a timeout with the network during the service call. */
    public final static int ERROR_GENERIC_TIMEOUT = -100002;

    /** Indicates that there was a unknwon HTTP error during the service call. */
    public final static int ERROR_GENERIC_HTTP_REQUEST = -100003;

    /** Indicates that there was canceled the service call during the process. */
    public final static int ERROR_GENERIC_REQUEST_CANCELLED = -100004;

    /**
     * Indicates that an unknown service response issue occurred during the
     * service call.
     */
    public final static int ERROR_GENERIC_RESPONSE_PARSE_ERROR = -100005;

    /**
     * Indicates that an unknown file access error occurred during the service call.
     */
    public final static int ERROR_GENERIC_FILE_ACCESS = -100006;

    /**
     * Indicates that a connectivity error occurred during the service call.
     */
    public final static int ERROR_GENERIC_CONNECTIVITY = -100007;

	/** Indicates that there was a generic SSL certificate error. */
    public final static int ERROR_GENERIC_SSL_CERTIFICATE = -100008;
    
	/** Indicates that the request data could not be encoded. */
	public final static int ERROR_GENERIC_UNSUPPORTED_ENCODING = -100009;
    
	/** No network available. */
	public final static int CONNECTIVITY_TYPE_DISCONNECTED = 0;
	
	/** Connected through wifi. */
	public final static int CONNECTIVITY_TYPE_WIFI = 1 ;// wifi
	
	/** Connected through mobile network. */
	public final static int CONNECTIVITY_TYPE_3G = 2;// 3g
	
	/** The stop download; volatile, as it is set on one thread and read on a download thread. */
	protected volatile boolean stopDownload = false;
	
	/** The default buffer size. */
	public static int DEFAULT_BUFFER_SIZE = 12 * 1024;
	
	/** The default socket timeout. */
	public static int DEFAULT_TIMEOUT_SOCKET = 30 * 1000;
	
	/** The default connection timeout. */
	public static int DEFAULT_TIMEOUT_CONNECTION = 30 * 1000;
	
	/** The buffer size. */
	protected static int BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
	
	/** The cm. */
	protected static ClientConnectionManager cm = null;

	/** The params. */
	protected static HttpParams params = null;

	/**
	 * Initializes the connection pool with the default values.
	 */
	public static void init() {
		// The DEFAULT_* fields are not final and are read at call time, so changing them before
		// this call changes the pool it builds.
		init(DEFAULT_BUFFER_SIZE, DEFAULT_TIMEOUT_CONNECTION,
				DEFAULT_TIMEOUT_SOCKET);
	}

	/**
	 * Initializes the connection pool.
	 * 
	 * @param bufferSize
	 *            the buffer size
	 * @param timeoutConnection
	 *            the timeout connection
	 * @param timeoutSocket
	 *            the timeout socket
	 */
	public static void init(int bufferSize, int timeoutConnection,
			int timeoutSocket) {

		// BUFFER_SIZE is static and shared by every instance. It must be positive: a zero-length
		// chunk makes read return 0 forever in readEntityContent, and BufferedReader rejects sizes
		// of zero or less.
		BUFFER_SIZE = bufferSize;

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		// These ports are used when a URL names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		params = new BasicHttpParams();
		// The total and per-route limits are both 30, so requests to a single host may take the
		// whole pool.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
				new ConnPerRouteBean(30));

		// Disable "Expect: 100-continue".
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// Use HTTP/1.1.
		HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);

		// Values are in milliseconds; with the defaults both waits are 30 * 1000 = 30 s, and 0
		// means wait forever. The connection timeout covers establishing the connection, the
		// socket timeout each wait for data.
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		// Replacing cm affects only clients created afterwards; a request already running keeps
		// the manager it was built with.
		cm = new ThreadSafeClientConnManager(params, schemeRegistry);
	}
	
	/**
	 * Stop the previous call.
	 */
	public void stopDownload () {
		// The flag is only checked between steps: before execute, after execute, and after the
		// body or each line is read. A blocked connect or read therefore runs until it ends or
		// times out. Each request clears the flag as it starts, so a later request on the same
		// instance runs.
		stopDownload = true;
	}
	
	/**
	 * Checks if is online.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is online
	 */
	public static boolean isOnline(Context context) {
		boolean isOnline = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] ninfo = cm.getAllNetworkInfo();

			for (NetworkInfo ni : ninfo) {

				// Only a network with a connection up counts; one that is merely available does not.
				// Null entries in the array are skipped.
				if (ni != null && ni.isConnected()) {
					isOnline = true;
					break;
				}
			}

		} catch (Throwable e) {
			// Any failure, such as a null array or missing service, yields false instead of an
			// exception.
			DLog.e("error", e);
		}
		return isOnline;
	}

	/**
	 * Gets the connectivity type.
	 * 
	 * @param context
	 *            the context
	 * @return the connectivity type
	 */
	public static int getConnectivityType(Context context) {
		int type = CONNECTIVITY_TYPE_DISCONNECTED;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] ninfo = cm.getAllNetworkInfo();

			for (NetworkInfo ni : ninfo) {

				if (ni == null || !ni.isConnected())
					continue;

				// Mobile is recorded only while nothing else was found, and Wi-Fi ends the scan,
				// so Wi-Fi wins in any order: [mobile, wifi] gives CONNECTIVITY_TYPE_WIFI. Other
				// network types are ignored, so a device with only those reports
				// CONNECTIVITY_TYPE_DISCONNECTED.
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE && type == CONNECTIVITY_TYPE_DISCONNECTED)
					type = CONNECTIVITY_TYPE_3G;
				else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					type = CONNECTIVITY_TYPE_WIFI;
					break;
				}
			}

		} catch (Throwable e) {
			// Any failure reports CONNECTIVITY_TYPE_DISCONNECTED.
			DLog.e("error", e);
		}
		return type;
	}

	/**
	 * Generate request hash.
	 * 
	 * @param serviceName
	 *            the service name
	 * @param parameters
	 *            the parameters
	 * @param apiKey
	 *            the api key
	 * @return the string
	 */
	protected static String generateRequestHash(String serviceName,
			List<NameValuePair> parameters, String apiKey) {
		// Builds "service&name=value&...&apikey=key" in list order with no URL-encoding, so
		// parameter order and raw values must match whatever side checks the hash. For example,
		// "login" with a=1, b=2 and key K gives "login&a=1&b=2&apikey=K". An empty list gives
		// "login&apikey=K", and a null value is appended as the text "null".
		StringBuffer sb = new StringBuffer(serviceName);
		sb.append("&");
		final int count = parameters.size();
		for (int i = 0; i < count; i++) {
			sb.append(parameters.get(i).getName());
			sb.append("=");
			sb.append(parameters.get(i).getValue());
			sb.append("&");
		}
		sb.append("apikey");
		sb.append("=");
		sb.append(apiKey);

		DLog.i("STRING TO HASH: " + sb.toString());
		// The hash covers exactly the string logged above.
		return EncryptionUtils.hashSHA1(sb.toString());
	}

	/**
	 * Reads the whole content of an entity into a byte array.
	 * 
	 * @param entity
	 *            the entity
	 * @return the content bytes
	 * @throws IOException
	 *             if the content could not be read completely
	 */
	private static byte[] readEntityContent(HttpEntity entity) throws IOException {
		final long length = entity.getContentLength();
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[BUFFER_SIZE];
			int read;
			// The whole body is collected in memory in BUFFER_SIZE chunks, so the result size is
			// bounded only by what the server sends.
			while ((read = in.read(chunk)) != -1) {
				out.write(chunk, 0, read);
			}
		} finally {
			// Closing in finally releases the stream even when a read fails, before the exception
			// reaches the caller's catch blocks.
			in.close();
		}
		// A negative length means the server declared no Content-Length, so only a declared length
		// is checked. For example, a declared 5000 bytes with the stream ending after 4096 throws
		// EOFException. Callers report that as ERROR_GENERIC_EXCEPTION rather than returning a
		// truncated body.
		if (length >= 0 && out.size() < length) {
			throw new EOFException();
		}
		return out.toByteArray();
	}

	/**
	 * Gets a byte array by GET on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getByteArrayByGET_Async(final String url,
			final int requestIdentifier, final NetworkManagerListener listener) {

		// Each call starts its own thread and drops the returned ServiceResponse. Results reach
		// the caller only through the listener, whose callbacks run on that new thread.
		Thread downloadThread = new Thread() {

			public void run() {

				generic_getByteArrayByGET(url, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a byte array by GET.
	 * 
	 * @param url
	 *            the url
	 * @return the service response
	 */
	public ServiceResponse generic_getByteArrayByGET(final String url) {
		// Without a listener the response is only returned, and the identifier 0 is never seen.
		return generic_getByteArrayByGET(url, 0, null);
	}
	/**
	 * Gets a byte array by GET.
	 * 
	 * @param url
	 *            the url
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getByteArrayByGET(final String url,
			final int requestIdentifier, final NetworkManagerListener listener) {
		ServiceResponse sr = null;
		// A cancel of an earlier request does not carry over to this one.
		stopDownload = false;

		try {
			DLog.i("CALLING URL: " + url);

			// Check connection pool
			if (cm == null || params == null) {
				// The pool is built with the defaults when init was not called first. To use other
				// sizes or timeouts, call init before the first request.
				init(DEFAULT_BUFFER_SIZE, DEFAULT_TIMEOUT_CONNECTION, DEFAULT_TIMEOUT_SOCKET);
			}

			// The listener sees networkManagerStarted before any network I/O, then a finished
			// callback on each path below, including cancellation and exceptions.
			if (listener != null)
				listener.networkManagerStarted(requestIdentifier);

			// A new client per call shares the static cm and params, so connections are pooled
			// across calls and instances.
			HttpClient httpclient = new DefaultHttpClient(cm, params);
			HttpGet httpget = new HttpGet(url);

			// Checking before execute means a request cancelled by now sends nothing.
			if (stopDownload) {
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			HttpResponse response = httpclient.execute(httpget);

			// The flag cannot interrupt execute; this check discards a response that arrived after
			// cancellation, and aborting hands the connection back to the pool.
			if (stopDownload) {
				httpget.abort();
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			// Only 200 counts as success. Any other status, including other 2xx codes, becomes
			// ERROR_GENERIC_HTTP_REQUEST, and its body is dropped.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				byte[] buffer = readEntityContent(response.getEntity());

				// A cancel during the read still downloads the whole body; it is discarded here.
				if (stopDownload) {
					sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
					if (listener != null)
						listener.networkManagerFinishedWithError(requestIdentifier, sr);
				} else {
					sr = new ServiceResponse(OK, buffer);
					if (listener != null)
						listener.networkManagerFinishedSuccessfully(requestIdentifier, sr);
				}
			} else {
				DLog.e("Error HTTP requesting: " + url);
				// Reading the unused body to its end hands the connection back to the pool.
				EntityUtils.consume(response.getEntity());
				sr = new ServiceResponse(ERROR_GENERIC_HTTP_REQUEST);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
			}

		} catch (SocketTimeoutException ste) {
			// The catches map failures to codes: timeout to ERROR_GENERIC_TIMEOUT, unknown host
			// and socket errors to ERROR_GENERIC_CONNECTIVITY, and an unverified peer to
			// ERROR_GENERIC_SSL_CERTIFICATE. Each response carries the exception's localized
			// message.
			DLog.e(ste.getMessage(), ste);
			sr = new ServiceResponse(ERROR_GENERIC_TIMEOUT, ste.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (UnknownHostException uhe) {
			DLog.e(uhe.getMessage(), uhe);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY, uhe.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SocketException se) {
			DLog.e(se.getMessage(), se);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY, se.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SSLPeerUnverifiedException spue) {
			DLog.e(spue.getMessage(), spue);
			sr = new ServiceResponse(ERROR_GENERIC_SSL_CERTIFICATE, spue.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (Throwable t) {
			// Everything else lands here, including the EOFException from a short body and any
			// exception a listener callback throws inside the try. In that case the listener also
			// receives an error after its own callback.
			DLog.e(t.getMessage(), t);
			sr = new ServiceResponse(ERROR_GENERIC_EXCEPTION, t.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		}
		// Every path that reaches this return has assigned sr.
		return sr;
	}

	/**
	 * Gets a String by GET on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getStringByGET_Async(final String url,
			final int requestIdentifier, final NetworkManagerListener listener) {

		// As with the byte-array variant, the result reaches the caller only through the listener,
		// on the new thread.
		Thread downloadThread = new Thread() {

			public void run() {

				generic_getStringByGET(url, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a String by GET.
	 * 
	 * @param url
	 *            the url
	 * @return the service response
	 */
	public ServiceResponse generic_getStringByGET(final String url) {
		return generic_getStringByGET(url, 0, null);
	}

	/**
	 * Gets a String by GET.
	 * 
	 * @param url
	 *            the url
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getStringByGET(final String url,
			final int requestIdentifier, final NetworkManagerListener listener) {
		ServiceResponse sr = null;
		// A cancel of an earlier request does not carry over to this one.
		stopDownload = false;

		try {
			DLog.i("CALLING URL: " + url);

			// Check connection pool
			if (cm == null || params == null) {
				init(DEFAULT_BUFFER_SIZE, DEFAULT_TIMEOUT_CONNECTION, DEFAULT_TIMEOUT_SOCKET);
			}

			if (listener != null)
				listener.networkManagerStarted(requestIdentifier);

			HttpClient httpclient = new DefaultHttpClient(cm, params);
			HttpGet httpget = new HttpGet(url);

			if (stopDownload) {
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			HttpResponse response = httpclient.execute(httpget);

			if (stopDownload) {
				httpget.abort();
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// readLine drops line terminators and lines are joined with nothing between them,
				// so a body "a\nb" comes back as "ab". Bytes are decoded with the platform default
				// charset, whatever charset the response declares.
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), BUFFER_SIZE);
				StringBuilder sb = new StringBuilder();
				String line = "";

				while ((line = rd.readLine()) != null) {

					// Cancellation is checked per line, so a long text body can stop early, unlike
					// the byte-array variants.
					if (stopDownload) {
						httpget.abort();
						sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
						if (listener != null)
							listener.networkManagerFinishedWithError(requestIdentifier, sr);
						return sr;
					} else
						sb.append(line);
				}
				rd.close();

				if (stopDownload) {
					sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
					if (listener != null)
						listener.networkManagerFinishedWithError(requestIdentifier, sr);
				} else {
					sr = new ServiceResponse(OK, sb.toString());
					if (listener != null)
						listener.networkManagerFinishedSuccessfully(requestIdentifier, sr);
				}
			} else {
				// The body of a non-200 response is not returned; only the code reaches the
				// listener.
				DLog.e("Error HTTP requesting: " + url);
				// Reading the unused body to its end hands the connection back to the pool.
				EntityUtils.consume(response.getEntity());
				sr = new ServiceResponse(ERROR_GENERIC_HTTP_REQUEST);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
			}

		} catch (SocketTimeoutException ste) {
			DLog.e(ste.getMessage(), ste);
			sr = new ServiceResponse(ERROR_GENERIC_TIMEOUT,   ste.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (UnknownHostException uhe) {
			DLog.e(uhe.getMessage(), uhe);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY,  uhe.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SocketException se) {
			DLog.e(se.getMessage(), se);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY,   se.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SSLPeerUnverifiedException spue) {
			DLog.e(spue.getMessage(), spue);
			sr = new ServiceResponse(ERROR_GENERIC_SSL_CERTIFICATE, spue.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (Throwable t) {
			DLog.e(t.getMessage(), t);
			sr = new ServiceResponse(ERROR_GENERIC_EXCEPTION,   t.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		}
		
		return sr;
	}

	/**
	 * Gets a byte array by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getByteArrayByPOST_Async(final String url,
			final List<NameValuePair> postParameters,
			final int requestIdentifier, final NetworkManagerListener listener) {
		// The result reaches the caller only through the listener, on the new thread.
		Thread downloadThread = new Thread() {

			public void run() {
				generic_getByteArrayByPOST(url, postParameters, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a byte array by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @return the service response
	 */
	public ServiceResponse generic_getByteArrayByPOST(final String url,
			final List<NameValuePair> postParameters) {
		return generic_getByteArrayByPOST(url, postParameters, 0, null);
	}

	/**
	 * Gets a byte array by POST, sending the parameters form-encoded.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getByteArrayByPOST(final String url,
			final List<NameValuePair> postParameters, final int requestIdentifier,
			final NetworkManagerListener listener) {

		ServiceResponse sr = null;

		try {
			// The form body uses the library's default charset. If encoding fails, the listener
			// gets ERROR_GENERIC_UNSUPPORTED_ENCODING without a prior networkManagerStarted call.
			HttpEntity hp = new UrlEncodedFormEntity(postParameters);
			sr = generic_getByteArrayByPOST(url, hp, requestIdentifier, listener);
		} catch (UnsupportedEncodingException uee) {
			DLog.e(uee.getMessage(), uee);
			sr = new ServiceResponse(ERROR_GENERIC_UNSUPPORTED_ENCODING);
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} 

		return sr;
	}

	/**
	 * Gets a byte array by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getByteArrayByPOST_Async(final String url,
			final String postRawData, 
			final int requestIdentifier,
			final NetworkManagerListener listener) {
		
		Thread downloadThread = new Thread() {

			public void run() {
				generic_getByteArrayByPOST(url, postRawData, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a byte array by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @return the service response
	 */
	public ServiceResponse generic_getByteArrayByPOST(final String url,
			final String postRawData) {
		
		return generic_getByteArrayByPOST(url, postRawData, 0, null);
	}

	/**
	 * Gets a byte array by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getByteArrayByPOST(final String url, final String postRawData, final int requestIdentifier, final NetworkManagerListener listener) {

		ServiceResponse sr = null;

		try {
			// The raw text is sent as the body in the library's default charset. An encoding
			// failure reports ERROR_GENERIC_UNSUPPORTED_ENCODING without a prior
			// networkManagerStarted call.
			HttpEntity hp = new StringEntity(postRawData);
			sr = generic_getByteArrayByPOST(url, hp, requestIdentifier, listener);
		} catch (UnsupportedEncodingException uee) {
			DLog.e(uee.getMessage(), uee);
			sr = new ServiceResponse(ERROR_GENERIC_UNSUPPORTED_ENCODING);
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} 

		return sr;
	}

	/**
	 * Gets a byte array by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the HttpEntity generated
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getByteArrayByPOST_Async(final String url,
			final HttpEntity postEntity, final int requestIdentifier,
			final NetworkManagerListener listener) {
		
		// Callers must not reuse postEntity until the listener reports, since the new thread sends
		// it later.
		Thread downloadThread = new Thread() {

			public void run() {
				generic_getByteArrayByPOST(url, postEntity, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a byte array by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the post HttpEntity generated
	 * @return the service response
	 */
	public ServiceResponse generic_getByteArrayByPOST(final String url,
			final HttpEntity postEntity) {
		
		return generic_getByteArrayByPOST(url, postEntity, 0, null);
	}

	/**
	 * Gets a byte array by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the post HttpEntity generated
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getByteArrayByPOST(final String url,
			final HttpEntity postEntity, final int requestIdentifier,
			final NetworkManagerListener listener) {
		ServiceResponse sr = null;
		// A cancel of an earlier request does not carry over to this one.
		stopDownload = false;

		try {
			DLog.i("CALLING URL: " + url);

			// Check connection pool
			if (cm == null || params == null) {
				init(DEFAULT_BUFFER_SIZE,
						DEFAULT_TIMEOUT_CONNECTION,
						DEFAULT_TIMEOUT_SOCKET);
			}

			if (listener != null)
				listener.networkManagerStarted(requestIdentifier);

			HttpClient httpclient = new DefaultHttpClient(cm, params);
			HttpPost httppost = new HttpPost(url);

			// Expect: 100-continue is disabled in init, so the body goes out with the headers
			// without waiting for the server's go-ahead.
			httppost.setEntity(postEntity);

			if (stopDownload) {
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			HttpResponse response = httpclient.execute(httppost);

			if (stopDownload) {
				httppost.abort();
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			// As in the GET variant, only 200 is success and any other status drops the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				byte[] buffer = readEntityContent(response.getEntity());

				// A cancel during the read still downloads the whole body; it is discarded here.
				if (stopDownload) {
					sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
					if (listener != null)
						listener.networkManagerFinishedWithError(requestIdentifier, sr);
				} else {
					sr = new ServiceResponse(OK, buffer);
					if (listener != null)
						listener.networkManagerFinishedSuccessfully(requestIdentifier, sr);
				}
			} else {
				DLog.e("Error HTTP requesting: " + url);
				// Reading the unused body to its end hands the connection back to the pool.
				EntityUtils.consume(response.getEntity());
				sr = new ServiceResponse(ERROR_GENERIC_HTTP_REQUEST);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
			}

		} catch (SocketTimeoutException ste) {
			DLog.e(ste.getMessage(), ste);
			sr = new ServiceResponse(ERROR_GENERIC_TIMEOUT, ste.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (UnknownHostException uhe) {
			DLog.e(uhe.getMessage(), uhe);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY, uhe.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SocketException se) {
			DLog.e(se.getMessage(), se);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY, se.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
        } catch (SSLPeerUnverifiedException spue) {
			DLog.e(spue.getMessage(), spue);
			sr = new ServiceResponse(ERROR_GENERIC_SSL_CERTIFICATE, spue.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
        } catch (Throwable t) {
			DLog.e(t.getMessage(), t);
			sr = new ServiceResponse(ERROR_GENERIC_EXCEPTION, t.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		}
		return sr;
	}

	/**
	 * Gets a String by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getStringByPOST_Async(final String url,
			final List<NameValuePair> postParameters,
			final int requestIdentifier, final NetworkManagerListener listener) {

		
		// The result reaches the caller only through the listener, on the new thread.
		Thread downloadThread = new Thread() {

			public void run() {

				generic_getStringByPOST(url, postParameters, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a String by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @return the service response
	 */
	public ServiceResponse generic_getStringByPOST(final String url,
			final List<NameValuePair> postParameters) {
		return generic_getStringByPOST(url, postParameters, 0, null);
	}

	/**
	 * Gets a String by POST, sending the parameters form-encoded.
	 * 
	 * @param url
	 *            the url
	 * @param postParameters
	 *            the post parameters
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getStringByPOST(final String url,
			final List<NameValuePair> postParameters, final int requestIdentifier,
			final NetworkManagerListener listener) {

		ServiceResponse sr = null;

		try {
			// The form body uses the library's default charset. An encoding failure reports an
			// error without a prior networkManagerStarted call.
			HttpEntity hp = new UrlEncodedFormEntity(postParameters);
			sr = generic_getStringByPOST(url, hp, requestIdentifier, listener);
		} catch (UnsupportedEncodingException uee) {
			DLog.e(uee.getMessage(), uee);
			sr = new ServiceResponse(ERROR_GENERIC_UNSUPPORTED_ENCODING);
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} 

		return sr;
	}

	/**
	 * Gets a String by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getStringByPOST_Async(final String url,
			final String postRawData, 
			final int requestIdentifier,
			final NetworkManagerListener listener) {
		
		Thread downloadThread = new Thread() {

			public void run() {
				generic_getStringByPOST(url, postRawData, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a String by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @return the service response
	 */
	public ServiceResponse generic_getStringByPOST(final String url,
			final String postRawData) {
		return generic_getStringByPOST(url, postRawData, 0, null);
	}

	/**
	 * Gets a String by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postRawData
	 *            the post raw data
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getStringByPOST(final String url,
			final String postRawData, final int requestIdentifier,
			final NetworkManagerListener listener) {

		ServiceResponse sr = null;

		try {
			// The raw text is sent as the body in the library's default charset. An encoding
			// failure reports an error without networkManagerStarted.
			HttpEntity hp = new StringEntity(postRawData);
			sr = generic_getStringByPOST(url, hp, requestIdentifier, listener);
		} catch (UnsupportedEncodingException uee) {
			DLog.e(uee.getMessage(), uee);
			sr = new ServiceResponse(ERROR_GENERIC_UNSUPPORTED_ENCODING);
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} 

		return sr;
	}

	/**
	 * Gets a String by POST on a new thread.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the HttpEntity generated
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 */
	public void generic_getStringByPOST_Async(final String url,
			final HttpEntity postEntity, final int requestIdentifier,
			final NetworkManagerListener listener) {
		
		// Callers must not reuse postEntity until the listener reports, since the new thread sends
		// it later.
		Thread downloadThread = new Thread() {

			public void run() {
				generic_getStringByPOST(url, postEntity, requestIdentifier, listener);
			}
		};
		downloadThread.start();
	}

	/**
	 * Gets a String by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the post HttpEntity generated
	 * @return the service response
	 */
	public ServiceResponse generic_getStringByPOST(final String url,
			final HttpEntity postEntity) {
		return generic_getStringByPOST(url, postEntity, 0, null);
	}

	/**
	 * Gets a String by POST.
	 * 
	 * @param url
	 *            the url
	 * @param postEntity
	 *            the post HttpEntity generated
	 * @param requestIdentifier
	 *            the request identifier
	 * @param listener
	 *            the listener
	 * @return the service response
	 */
	private ServiceResponse generic_getStringByPOST(final String url,
			final HttpEntity postEntity, final int requestIdentifier,
			final NetworkManagerListener listener) {

		ServiceResponse sr = null;
		// A cancel of an earlier request does not carry over to this one.
		stopDownload = false;

		try {
			DLog.i("CALLING URL: " + url);

			// Check connection pool
			if (cm == null || params == null)
				init(DEFAULT_BUFFER_SIZE,
						DEFAULT_TIMEOUT_CONNECTION,
						DEFAULT_TIMEOUT_SOCKET);

			if (listener != null)
				listener.networkManagerStarted(requestIdentifier);

			HttpClient httpclient = new DefaultHttpClient(cm, params);
			HttpPost httppost = new HttpPost(url);

			// The body goes out with the headers because Expect: 100-continue is disabled in init.
			httppost.setEntity(postEntity);

			if (stopDownload) {
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			HttpResponse response = httpclient.execute(httppost);

			if (stopDownload) {
				httppost.abort();
				sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
				return sr;
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Line breaks in the body are lost here, as in generic_getStringByGET, and
				// decoding uses the platform default charset.
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), BUFFER_SIZE);
				StringBuilder sb = new StringBuilder();
				String line = "";

				while ((line = rd.readLine()) != null) {

					// Checked per line, so a cancel can stop a long body before it has all
					// arrived.
					if (stopDownload) {
						httppost.abort();
						sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
						if (listener != null)
							listener.networkManagerFinishedWithError(requestIdentifier, sr);
						return sr;
					} else
						sb.append(line);
				}
				rd.close();

				if (stopDownload) {
					sr = new ServiceResponse(ERROR_GENERIC_REQUEST_CANCELLED);
					if (listener != null)
						listener.networkManagerFinishedWithError(requestIdentifier, sr);
				} else {
					sr = new ServiceResponse(OK, sb.toString());
					if (listener != null)
						listener.networkManagerFinishedSuccessfully(requestIdentifier, sr);
				}
			} else {
				DLog.e("Error HTTP requesting: " + url);
				// Reading the unused body to its end hands the connection back to the pool.
				EntityUtils.consume(response.getEntity());
				sr = new ServiceResponse(ERROR_GENERIC_HTTP_REQUEST);
				if (listener != null)
					listener.networkManagerFinishedWithError(requestIdentifier, sr);
			}

		} catch (SocketTimeoutException ste) {
			DLog.e(ste.getMessage(), ste);
			sr = new ServiceResponse(ERROR_GENERIC_TIMEOUT,  ste.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (UnknownHostException uhe) {
			DLog.e(uhe.getMessage(), uhe);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY,  uhe.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		} catch (SocketException se) {
			DLog.e(se.getMessage(), se);
			sr = new ServiceResponse(ERROR_GENERIC_CONNECTIVITY,  se.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
        } catch (SSLPeerUnverifiedException spue) {
			DLog.e(spue.getMessage(), spue);
			sr = new ServiceResponse(ERROR_GENERIC_SSL_CERTIFICATE, spue.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
        } catch (Throwable t) {
			DLog.e(t.getMessage(), t);
			sr = new ServiceResponse(ERROR_GENERIC_EXCEPTION,  t.getLocalizedMessage());
			if (listener != null)
				listener.networkManagerFinishedWithError(requestIdentifier, sr);
		}

		return sr;
	}
}
