/*
 * Performs one HTTP request and then streams its body. open adds an optional cookie to the default
 * cookie store and connects through makeConnection, which also stores the connection in a field.
 * It then gathers the status code, final URL and flattened response headers into a map and keeps
 * the response input stream. read pulls body bytes from that stream, counting bytesRead against
 * contentLength. close or cancel drains the stream on API 19/20, closes it and disconnects. cancel
 * sets a flag under lock, after which every later open or read throws IOException; read throws
 * until open has set up a connection.
 */
package com.obteria.media;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dynatrace.android.callback.Callback;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpDataSource 
{
	private static final String TAG = "HttpDataSource";
	/**
	 * Both -1: RESULT_END_OF_INPUT is what readInternal returns at end of body, and LENGTH_UNSET
	 * marks an unknown content length, which switches off length clamping and EOF checks.
	 */
	public static final int RESULT_END_OF_INPUT = -1;
	public static final int LENGTH_UNSET = -1;
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
	/**
	 * makeConnection sets this before applying the caller's properties, and setRequestProperty
	 * replaces an existing value, so a caller-supplied "User-Agent" wins.
	 */
	public static final String DEFAULT_USER_AGETNT = "Mozilla/5.0 (Linux; U; Android 3.1; en-ca; MZ604 Build/H.6.4-20) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";
	private static final int MAX_REDIRECTS = 20;
	/**
	 * drainConnection returns early when a known remainder is at most this many bytes.
	 */
	private static final long DRAIN_THRESHOLD_BYTES = 2048;

	/**
	 * Matches values such as "bytes 100-199/1000"; groups 1 and 2 are the first and last byte, and
	 * the total in group 3 is not used.
	 */
	private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");
	/**
	 * The constructor sets this to false, so openWithRedirects makes a single connection and lets
	 * HttpURLConnection follow redirects itself; the manual loop runs only when it is true.
	 */
	private final boolean handleRedirects;

	private HttpURLConnection connection;
	/**
	 * makeConnection iterates this field rather than its parameter, so open must store it first,
	 * and a null map makes makeConnection throw NullPointerException.
	 */
	private HashMap requestProperties;
	private InputStream inputStream;
	private boolean opened;
	/**
	 * Expected body size or LENGTH_UNSET; open sets it from headers only when allowCompression is
	 * false.
	 */
	private long contentLength;
	/**
	 * Reset to 0 by open and increased by readInternal; getBytesRemaining subtracts it from
	 * contentLength.
	 */
	private long bytesRead;
	/**
	 * Guards cancelled, which cancel sets and open and read check; nothing in this class clears
	 * it, so a cancelled instance cannot be reopened.
	 */
	private Object lock = new Object();
	private boolean cancelled = false;
	private int connectTimeoutMillis;
	private int readTimeoutMillis;
	private boolean allowCompression;

	public HttpDataSource() 
	{
		this.handleRedirects = false;
		this.connectTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
		this.readTimeoutMillis = DEFAULT_READ_TIMEOUT_MILLIS;
		// Nothing else in this class changes this, so open always leaves contentLength as
		// LENGTH_UNSET and sends no "Accept-Encoding: identity".
		allowCompression = true;

	}

	/**
	 * With a known length the request is clamped to what remains: contentLength 1000, bytesRead
	 * 900 and readLength 512 read at most 100 bytes, and the next call returns -1 without touching
	 * the stream. A stream end reached before a known length is used up throws EOFException; with
	 * an unknown length it returns -1.
	 */
	private int readInternal(byte[] buffer, int offset, int readLength) throws IOException 
	{
		Logger.logDebug(TAG, "readInternal offset: " + offset + " readLength: " + readLength);
		if (readLength == 0) 
		{
			return 0;
		}
		if (this.contentLength != LENGTH_UNSET) 
		{
			long bytesRemaining = this.contentLength - this.bytesRead;
			if (bytesRemaining == 0) 
			{
				return this.RESULT_END_OF_INPUT;
			}
			readLength = (int) Math.min((long) readLength, bytesRemaining);
		}
		InputStream inputStream = this.inputStream;
		if (inputStream == null)
		{
			throw new IOException("readInternal: no input stream");
		}
		int read = inputStream.read(buffer, offset, readLength);
		Logger.logDebug(TAG, "readInternal read: " + read + " bytesToRead: " + this.contentLength);
		if (read == -1) 
		{
			if (contentLength != LENGTH_UNSET) 
			{
				throw new EOFException();
			}
			return this.RESULT_END_OF_INPUT;
		}
		this.bytesRead += read;
		Logger.logDebug(TAG, "readInternal offset: " + offset + " readLength: " + readLength         + " bytesRead: " + this.bytesRead + " bytesToRead: " + this.contentLength          + " read: " + read);
		return read;
	}




	/**
	 * Content-Length is read first and stays -1 if it is absent or unparsable. A matching
	 * Content-Range then supplies last - first + 1. For example, "bytes 100-199/1000" gives 100,
	 * which is used when Content-Length is unusable or negative. If both are present but differ,
	 * the larger value is kept.
	 */
	private static long parseContentLength(HttpURLConnection connection) 
	{
		long contentLength = LENGTH_UNSET;
		String contentLengthHeader = connection.getHeaderField("Content-Length");
		if (!TextUtils.isEmpty(contentLengthHeader)) 
		{
			try 
			{
				contentLength = Long.parseLong(contentLengthHeader);
			} 
			catch (NumberFormatException e) 
			{
				Logger.logError(TAG, "Unexpected Content-Length [" + contentLengthHeader + "]");
			}
		}
		String contentRangeHeader = connection.getHeaderField("Content-Range");
		if (!TextUtils.isEmpty(contentRangeHeader)) 
		{
			Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
			if (matcher.find()) 
			{
				try 
				{
					long contentLengthFromRange = Long.parseLong(matcher.group(2)) - Long.parseLong(matcher.group(1)) + 1;
					if (contentLength < 0) 
					{
						// No usable Content-Length header. Fall back to the length
						// calculated here in this case.
						contentLength = contentLengthFromRange;
					}
					else if (contentLength != contentLengthFromRange) 
					{
						// If there is a discrepancy between the Content-Length and Content-Range headers,
						// assume the one with the larger value is correct.
						Logger.logWarning(TAG, "Inconsistent headers [" + contentLengthHeader + "]" + " [" + contentRangeHeader + "]");
						contentLength = Math.max(contentLength, contentLengthFromRange);
					}
				} 
				catch (NumberFormatException e) 
				{
					Logger.logError(TAG, "Unexpected Content-Range [" + contentRangeHeader + "]");
				}
			}
		}
		return contentLength;
	}
	
	/**
	 * Final URL of the current connection after any redirects, or null before open or after
	 * disconnect.
	 */
	private Uri getUri()
	{
		return connection == null ? null : Uri.parse(connection.getURL().toString());
	}

	/**
	 * With handleRedirects true, each 3xx in the accepted set disconnects and retries at the
	 * resolved Location. The counter check admits 21 attempts (count values 0 through 20), after
	 * which NoRouteToHostException is thrown; the message then reports a count of 22.
	 */
	private HttpURLConnection openWithRedirects(URL url, HashMap requestProperties, byte[] postBody, boolean allowCompression) throws IOException 
	{
		if(!handleRedirects)
		{
			return makeConnection(url, requestProperties, postBody, allowCompression, true);
			
		}
		int redirectCount = 0;
		while (redirectCount++ <= MAX_REDIRECTS)
		{
			HttpURLConnection connection = makeConnection(url, requestProperties, postBody, allowCompression, false);
			int responseCode = Callback.getResponseCode(connection);
			// 300 to 303 are always followed. 307 and 308 are followed only when no POST body is
			// being sent, so a POST answered with 307/308 is returned to the caller as is.
			if (responseCode == HttpURLConnection.HTTP_MULT_CHOICE || responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
					|| (postBody == null && (responseCode == 307 /* HTTP_TEMP_REDIRECT */
							|| responseCode == 308 /* HTTP_PERM_REDIRECT */))) 
			{
				// The POST body is not sent again to the redirect location.
				postBody = null;
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				// A relative Location is resolved against the URL that produced the redirect.
				url = this.resolveRedirectUrl(url, location);
			} 
			else 
			{
				return connection;
			}
		}
		throw new NoRouteToHostException("Too many redirects: " + redirectCount);
	}
	
	private HttpURLConnection makeConnection(URL url, HashMap requestProperties, byte[] postBody,
			boolean allowCompression, boolean followRedirects) throws IOException 
			{
				URLConnection urlConnection = url.openConnection();
				Callback.openConnection(urlConnection);
				connection = (HttpURLConnection) urlConnection;
				this.connection.setConnectTimeout(this.connectTimeoutMillis);
				this.connection.setReadTimeout(this.readTimeoutMillis);
			
				// Set user-defined request properties.
				connection.setRequestProperty("User-Agent", DEFAULT_USER_AGETNT);
				for (Map.Entry<String, String> property : ((Set<Map.Entry<String, String>>) this.requestProperties.entrySet())) 
				{
					Logger.logDebug(TAG, "makeConnection setRequestProperty key: " + property.getKey()  + " value:" + property.getValue());
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
				if (!allowCompression)
				{
					connection.setRequestProperty("Accept-Encoding", "identity");
				}
				//default everything to accept
				connection.setRequestProperty("Accept", "*/*");
				connection.setInstanceFollowRedirects(followRedirects);
				connection.setDoOutput(postBody != null);
				if (postBody != null) 
				{
					connection.setRequestMethod("POST");
					if (postBody.length == 0) 
					{
						connection.connect();
					}
					else 
					{
						// Must precede connect; it sends Content-Length equal to the body size and
						// streams the bytes instead of buffering them.
						connection.setFixedLengthStreamingMode(postBody.length);
						connection.connect();
						OutputStream os = Callback.getOutputStream(connection);
						os.write(postBody);
						os.close();
					}
				}
				else
				{
					connection.connect();
				}
				return connection;
			}
	
	/**
	 * A null Location throws ProtocolException. Only http and https targets are accepted, so a
	 * redirect to an "ftp:" URL fails.
	 */
	private static URL resolveRedirectUrl(URL url, String location) throws IOException 
	{
		if (location == null) 
		{
			throw new ProtocolException("Null location redirect");
		}
		// Form the new url.
		URL result = new URL(url, location);
		// Check that the protocol of the new url is supported.
		String protocol = result.getProtocol();
		if (!"https".equals(protocol) && !"http".equals(protocol)) 
		{
			throw new ProtocolException("Unsupported protocol redirect: " + protocol);
		}			
		return result;
	}

	private Map getResponseHeaders() 
	{
		return connection == null ? null : connection.getHeaderFields();
	}
	
	private final HttpURLConnection getConnection()
	{
		return this.connection;
	}

	private final long getBytesRead()
	{
		return this.bytesRead;
	}

	/**
	 * Passes LENGTH_UNSET through unchanged; otherwise contentLength - bytesRead, e.g. 1000 - 900
	 * = 100.
	 */
	private final long getBytesRemaining() 
	{
		return (this.contentLength == LENGTH_UNSET) ? this.contentLength : this.contentLength - this.bytesRead;
	}

	/**
	 * Errors from disconnect are logged and swallowed, and the field is nulled so repeated calls
	 * do nothing.
	 */
	private void disconnect() 
	{
		if (connection != null) 
		{
			try 
			{
				connection.disconnect();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Logger.logError(TAG, "Unexpected error while disconnecting");
			}
			connection = null;
		}
	}

	/**
	 * Acts only on API 19 and 20 and swallows every exception. With an unknown remainder it reads
	 * one byte and stops if the stream is already at its end. With a known remainder of at most
	 * 2048 bytes it stops at once. Otherwise, for the two named okhttp stream classes, it calls
	 * their superclass's private unexpectedEndOfInput through reflection.
	 */
	private static void drainConnection(HttpURLConnection connection, long bytesRemaining) 
	{
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) 
		{
			// Only done on API levels 19 and 20.
			try 
			{
				InputStream inputStream = Callback.getInputStream(connection);
				if (bytesRemaining == LENGTH_UNSET) 
				{
					// The bytes remaining length is unknown. Read some data to see if we get an error.
					if (inputStream.read() == RESULT_END_OF_INPUT) 
					{
						// End of stream reached; nothing to drain.
						return;
					}
				}
				else if (bytesRemaining <= DRAIN_THRESHOLD_BYTES) 
				{
					// The bytes remaining are below the threshold.
					return;
				}
				// Invoke unexpectedEndOfInput on okhttp's chunked and fixed-length streams.
				String className = inputStream.getClass().getName();
				if (className.equals("com.android.okhttp.internal.http.HttpTransport$ChunkedInputStream") || className.equals("com.android.okhttp.internal.http.HttpTransport$FixedLengthInputStream")) 
				{
					Class<?> superclass = inputStream.getClass().getSuperclass();
					Method unexpectedEndOfInput = superclass.getDeclaredMethod("unexpectedEndOfInput");
					unexpectedEndOfInput.setAccessible(true);
					unexpectedEndOfInput.invoke(inputStream);
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}

	/**
	 * Holds lock throughout, so a concurrent open or read waits at its cancelled check. The stream
	 * is always nulled and the connection disconnected, even if closing throws. Unlike close, it
	 * leaves the connection field set and opened unchanged.
	 */
	public void cancel() throws IOException 
	{
		synchronized (lock) 
		{
			cancelled = true;
			// Drain the remaining data before closing
			try 
			{
				if (inputStream != null) 
				{
					drainConnection(connection, getBytesRemaining());
					try 
					{
						inputStream.close();
					} 
					catch (IOException e) 
					{
						throw new IOException("cancel: input stream close exception: " + e.toString());
					}
				}
			} 
			finally 
			{
				inputStream = null;
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * Not synchronized on lock and does not reset cancelled. The finally block nulls the stream
	 * and uses disconnect(), which also nulls the connection, so a later read throws "read: no
	 * connection".
	 */
	public void close() throws IOException 
	{
		try 
		{
			if (inputStream != null) 
			{
				drainConnection(connection, getBytesRemaining());
				try 
				{
					inputStream.close();
				} 
				catch (IOException e) 
				{
					throw new IOException("close: failed exception: " + e.toString());
				}
			}
		} 
		finally 
		{
			inputStream = null;
			disconnect();
			if (opened) 
			{
				opened = false;
			}
		}
	}

	/**
	 * Steps run in order: cancel check, cookie merge, storing timeout and properties, resetting
	 * bytesRead, connecting, status and final URL, header flattening, content length, then the
	 * input stream. The returned map has redirectedUrl (an empty string when the final URL equals
	 * the request URL), statusCode as an Integer, and responseHeaders as "Key: value\r\n" lines.
	 */
	public HashMap open(String urlString, HashMap requestProperties, String cookieHeader, String postBody,
			int connectTimeoutMillis) throws IOException, NullPointerException 
			{
				synchronized (lock)
				{
					if (cancelled)
					{
						throw new IOException();
					}
				}
				URL url = new URL(urlString);
				if (cookieHeader != null) 
				{
					// Needs a CookieManager installed as the default handler, as
					// HttpDataSourceHandler.setCookieStore does; any other handler type fails this
					// cast.
					CookieManager manager = (CookieManager) CookieHandler.getDefault();
					CookieStore cookieStore = manager.getCookieStore();
					// first parse the set-cookie header
					HttpCookie cookie = null;
					// The header is parsed as a Set-Cookie value, and only the first parsed cookie
					// is considered.
					List<HttpCookie> cookies = HttpCookie.parse("Set-Cookie:" + cookieHeader);
					if (cookies.size() > 0) 
					{
						cookie = cookies.get(0);
					}
					// then check that cookie is already in cookie store, if not add;
					// a missing cookie or an unparsable URL counts as already stored
					boolean isExist = true;
					if (cookie != null) 
					{
						try 
						{
							// HttpCookie.equals compares name, domain and path, so a cookie that
							// matches these but has a new value counts as already present and is
							// not added.
							List<HttpCookie> cookielist = cookieStore.get(new URI(urlString));
							isExist = false;
							for (HttpCookie cook : cookielist) 
							{
								if (cookie.equals(cook)) 
								{
									isExist = true;
									break;
								}
							}
						}catch (URISyntaxException e) 
						{
							Logger.logError(TAG, "URISyntaxException: " + e.toString() + " for " + urlString);
						}
					}
					if (!isExist) 
					{
						// add cookie to store
						try 
						{
							Logger.logDebug(TAG, "add cookie to store!");
							cookieStore.add(new URI(urlString), cookie);
						} 
						catch (URISyntaxException e) 
						{
							Logger.logError(TAG, "URISyntaxException: " + e.toString() + " for " + urlString);
						}
					}
				}

				this.connectTimeoutMillis = connectTimeoutMillis;
				this.requestProperties = requestProperties;
				bytesRead = 0;
				try 
				{
					// The POST body is encoded with the platform default charset, and a null
					// postBody makes the request a plain GET.
					connection = openWithRedirects(url, requestProperties, postBody!=null? postBody.getBytes(): null, allowCompression);
				}
				catch (IOException e) 
				{
					throw new IOException("open: Unable to connect to " + url.toString() + " exception: " + e.toString());
				}		
				int responseCode;
				String redirectedUrl = new String();
				try 
				{
					responseCode = Callback.getResponseCode(connection);
					URL redirectedUrlFinal = connection.getURL();//get final url after redirect
					if (!redirectedUrlFinal.equals(url))
						redirectedUrl = redirectedUrlFinal.toString();

				} 
				catch (IOException e) 
				{
					disconnect();
					throw new IOException("open: Unable to connect to " + url.toString() + " exception: " + e.toString());
				}

				String responseHeaders = new String();
				// Multiple values of one header are joined with no separator, so Set-Cookie values
				// "a=1" and "b=2" become "a=1b=2". The entry with a null key is the status line
				// and is written without a "Key: " prefix.
				for (Map.Entry<String, List<String>> property : ((Set<Map.Entry<String, List<String>>>) this.getResponseHeaders().entrySet())) 
				{
					String val = new String();
					for (int i = 0; i < property.getValue().size(); i++)
					{
						val += property.getValue().get(i);
					}
					Logger.logDebug(TAG, "key: " + property.getKey() + " value: " + val);
					if (property.getKey() == null)
						responseHeaders += val += "\r\n";
					else 
						responseHeaders +=  property.getKey() + ": " + val + "\r\n";
					
				}
				// not compressed so get content length
				if (!allowCompression) 
				{
					// The length is taken from headers only without compression, since a
					// transparently decoded body may not match the header byte count.
					long contentLength;
					long bodyLength = parseContentLength(connection);
					if (bodyLength == LENGTH_UNSET) 
					{
						contentLength = LENGTH_UNSET;
					}
					else 
					{
						contentLength =  bodyLength;
					}
					this.contentLength = contentLength;
				}
				else 
				{
					this.contentLength = LENGTH_UNSET;
				}
				try 
				{
					this.inputStream = Callback.getInputStream(connection);
				} 
				catch (IOException e) 
				{
					// A failure here, for example on an error status, is swallowed after
					// disconnecting. open still returns the map with the status, and any later
					// read throws "read: no connection".
					disconnect();

				}

				opened = true;
				// Return the redirected URL, status code and response headers
				HashMap resultMap = new HashMap();
				resultMap.put("redirectedUrl", redirectedUrl);
				resultMap.put("statusCode", responseCode);
				resultMap.put("responseHeaders", responseHeaders);
				Logger.logDebug(TAG, "statusCode = " + responseCode);


				return resultMap;
			}

	/**
	 * Each call replaces the read timeout on the live connection before reading. Every
	 * IOException, including EOFException from readInternal, is rethrown as a plain IOException
	 * with a message, so callers cannot tell EOF apart by type.
	 */
	public int read(byte[] buffer, int offset, int readLength, int readTimeoutMillis) throws IOException 
	{
		synchronized (lock)
		{
			if (cancelled)
			{
				throw new IOException();
			}
		}
		this.readTimeoutMillis = readTimeoutMillis;  
		if (this.connection == null)
		{
			throw new IOException("read: no connection");
		}
		this.connection.setReadTimeout(this.readTimeoutMillis);
      try 
      {
			return readInternal(buffer, offset, readLength);
		} 
      catch (IOException e) 
		{
			throw new IOException("read: failed exception: " + e.toString());
		}
	}
}
