/*
 * Runs blocking HTTP GET and POST requests on an Apache DefaultHttpClient that is set up with
 * timeouts, an optional WAP proxy, its own TLS socket factory, and redirect following turned off.
 * executeHttpRequest uses POST when the request carries data and adds the stored headers. A 200
 * response yields the body stream, gzip-decoded when so marked; 301 and 302 yield a fixed XML
 * result; other codes and failures become one of three network exception types. Each engine keeps
 * the status code and content length of its latest call, plus a header map reused until reset.
 */
package com.pritatia.game.common.network;

import android.util.Xml;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.types.Server;
import com.pritatia.game.common.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("deprecation")
public class HttpEngine {
	private static final String TAG = HttpEngine.class.getCanonicalName();
	public static final int TIMEOUT = 20000;
	
	
	/**
	 * There is one client per engine, backed by a pooled connection manager. The fields code,
	 * dataLength and headers are written on each call without locking.
	 */
	private HttpClient httpClient;
	private int code;
	private long dataLength;
	/**
	 * These headers are added to every request this engine sends until reset clears them.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private int timeoutMs = TIMEOUT;
	
	long startTime = 0;
	
	public int getHttpCode(){
		return code;
	}
	public long dataLength(){
		return dataLength;
	}
	
	HttpEngine(){
		httpClient = createHttpClient();
	}
	
	public static HttpEngine create(){
		return new HttpEngine();
	}
	
	public void addHeader(String key,String value){
		headers.put(key, value);
	}
	
	/**
	 * Clears only the extra headers; the timeout, status code and length are kept.
	 */
	public void reset(){
		headers.clear();
	}
	
	/**
	 * Changes only the read timeout of this engine's client; the 20-second connect timeout stays.
	 */
	public void setTimoutMs(int timeoutMs){
		this.timeoutMs = timeoutMs;
		HttpParams paramsHttp = httpClient.getParams();
		HttpConnectionParams.setSoTimeout(paramsHttp, this.timeoutMs);
	}
	
	public InputStream executeHttpRequest(LotteryHttpRequest aReq) throws NetworkTimeoutException, NetworkErrorException, ServerErrorException{
		
		try {

			// The request body is logged, decoded with the request's own encoding.
			if (aReq.getData() != null) {
				AppLog.debug(
						TAG,
						"send request:  " + aReq.getUrl() + "&"
								+ new String(aReq.getData(), aReq.getEncode()));
			}
			AppLog.info(TAG,
					"Connect to " + aReq.getUrl());
			HttpResponse httpResponse = null;
			String userAgent = LTRepository.getUserAgent(); 
			AppLog.info("user agent : ", userAgent);
			HttpRequestBase httpRequest = null;
			// Non-null data selects a form-encoded POST with that data as its body. User-Agent is
			// set only in this branch, so GET requests get no explicit User-Agent from here.
			if (aReq.getData() != null) {
				HttpPost httpPost = new HttpPost(aReq.getUrl());
				ByteArrayEntity entity = new ByteArrayEntity(
						aReq.getData());
				entity.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(entity);
				httpPost.setHeader("User-Agent", userAgent);
				httpRequest = httpPost;
			} else {
				httpRequest = new HttpGet(aReq.getUrl());
			}
			// Stored headers are added rather than set, so a name already present, such as
			// User-Agent on a POST, is sent twice.
			for(Map.Entry<String, String> e : headers.entrySet())
			{
				httpRequest.addHeader(e.getKey(), e.getValue());
			}
			httpResponse = httpClient.execute(httpRequest);
			
			// The code is stored in a field so getHttpCode can report it after the call, including
			// after a ServerErrorException.
			code = httpResponse.getStatusLine().getStatusCode();
			
			switch(code)
			{
			case HttpStatus.SC_OK: {
				// The caller owns this stream and must read or close it to release the pooled
				// connection.
				InputStream instream = httpResponse.getEntity().getContent();
				// The length is negative when unknown, and for gzip bodies it is the compressed
				// length.
				dataLength = httpResponse.getEntity().getContentLength();
				Header contentEncoding = httpResponse.getEntity().getContentEncoding();
				if (contentEncoding != null) {
					String encode = contentEncoding.getValue();
					if (encode != null && encode.contains("gzip")) {
						instream = new GZIPInputStream(instream);
					}
				}
				return instream;
			}
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY: {
				// Redirects are not followed (see createHttpClient). Instead, 301 and 302 both
				// return a small XML document whose result is 302, and the redirect's own body is
				// consumed so its connection goes back to the pool.
				if (httpResponse.getEntity() != null)
					httpResponse.getEntity().consumeContent();
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "lottery");
				serializer.startTag("", "result");
				serializer.text("302");
				serializer.endTag("", "result");
				serializer.endTag("", "lottery");
				serializer.endDocument();
				String content = writer.toString();
				// The XML is all ASCII, so its char count equals its byte count and the length
				// argument covers the whole document.
				return new ByteArrayInputStream(content.getBytes(), 0, content.length());
			}
			default: {
				AppLog.info(TAG, "request url = " + aReq.getUrl());
				String errorDesc = null;
				// Reads the error body as UTF-8 text for the exception, gunzipping it when needed.
				// Read failures are swallowed, so the ServerErrorException below is still thrown.
				if (httpResponse != null) {
					AppLog.info(TAG,
							"StatusLine: " + httpResponse.getStatusLine());

					InputStream instream;
					try{
						instream = httpResponse.getEntity().getContent();
						try {
							Header contentEncoding = httpResponse.getEntity()
									.getContentEncoding();
							if (contentEncoding != null) {
								String encode = contentEncoding.getValue();
								if (encode != null && encode.contains("gzip")) {
									instream = new GZIPInputStream(instream);
								}
							}
							byte[] httpResponseData = Tools.inputStreamToBytes(instream);
							errorDesc = new String(httpResponseData, "utf-8");
							AppLog.info(TAG, "Error Description: " + errorDesc);
						} catch (Exception e) {
							try {
								instream.close();
							} catch (Exception closeEx) {
							}
						}
					} catch (Exception e) {
					}
					// Consuming the entity releases the connection back to the pool.
					httpResponse.getEntity().consumeContent();

				}

				ServerErrorException serverErrorEx = new ServerErrorException(
						"network error with error code " + code);
				// An empty body leaves the exception without a description.
				if (!Tools.isEmpty(errorDesc))
					serverErrorEx.setErrorDesc(errorDesc);
				throw serverErrorEx;
			}
			}
		} catch (ConnectTimeoutException e) {
			// Both connect and read timeouts become NetworkTimeoutException, carrying the message
			// and the stack trace.
			throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException(e.getMessage() + "\n" + Tools.getStackTrace(e));
		} catch (ServerErrorException e) {
			// This is caught before the generic handler so the server error keeps its type and
			// description instead of being wrapped.
			throw e;
		} catch (Exception e) {
			// Everything else, such as I/O or XML errors, becomes NetworkErrorException.
			throw new NetworkErrorException(e.getMessage() + "\n" + Tools.getStackTrace(e));
		}	
	}
	
	private final static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();

		// Default connection and socket timeout of 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
		// On a WAP access point, all traffic goes through the APN's proxy host and port as a plain
		// HTTP proxy.
		if (deviceInfo.isWapApn()) {
			Server proxyServer = deviceInfo.getApn().getProxyServer();
			HttpHost proxy = new HttpHost(proxyServer.getAddress(),
					proxyServer.getPort(), "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		return params;
	}
	

	public static final DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SSLSocketFactory sslSocketFactory = null;
		try {
			// An empty key store is loaded only to build the factory. If that fails, the library's
			// default SSL socket factory is used instead.
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			sslSocketFactory = new MySSLSocketFactory(trustStore);
		} catch (Exception e) {
			AppLog.debug(TAG, e.getMessage(), e);
		}
		if (null == sslSocketFactory) {
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
		}
		X509HostnameVerifier verify = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		sslSocketFactory.setHostnameVerifier(verify);
		// https maps to port 443 and http to port 80 when a URL names no port.
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		// This also sets the process-wide default verifier for every HttpsURLConnection, not just
		// this client, each time a client is created.
		HttpsURLConnection.setDefaultHostnameVerifier(verify);
		PlainSocketFactory plainSocketFactory = PlainSocketFactory
				.getSocketFactory();
		schemeRegistry.register(new Scheme("http", plainSocketFactory, 80));
		HttpParams params = createHttpParams();
		
		// Don't follow redirects; they are returned to the caller.
		HttpClientParams.setRedirecting(params, false);
		
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		// Redirect following was turned off above, so 301 and 302 responses reach
		// executeHttpRequest's own handling.
		return new DefaultHttpClient(cm, params);
	}
	
	
	/**
	 * Both createSocket overrides build their sockets from this class's own SSLContext, which uses
	 * the platform's default trust managers.
	 */
	private static class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Use the platform's default trust managers
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);

			// Passing null key managers means no client certificate is presented.
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// A port of -1 means the URL named no port, so the TLS default of 443 is used.
			if (port == -1) {
				port = 443;
			}
			// A socket layered on a proxy tunnel has its host checked as a direct one is.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			// verify throws when the certificate does not match host, so a mismatched socket is
			// never returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public boolean isSecure(Socket socket) throws IllegalArgumentException {
			// Every socket from this factory is reported as secure to the connection manager.
			return true;
		}

	}


}
