/*
 * Static helpers for HTTP-style exchanges over raw sockets: opening plain or TLS sockets, writing
 * a request, reading header blocks into Headers, building response header blocks and encoding
 * query values. A request goes through openSocket, which builds the request lines, gets a socket
 * from createSocket and writes them. The caller then reads the reply, with checkHttpCode for the
 * status line and getHeaders or getXHeaders for the header block. TLS sockets for hosts outside a
 * fixed domain suffix share one cached SSLSocketFactory, built from a classpath truststore on
 * first use. Loading the class also runs proxy detection, which may set JVM-wide proxy system
 * properties.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.net;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.input.audio.rtsp.io.LineReader;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpUtil{
	
	private static final String TAG = "HttpUtil";

	/**
	 * get looks up a content-type string case-insensitively through a static table built once from
	 * all constants. It returns null for an unknown type, and a null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public static enum ContentType {
		Text     				("text/text"),
		Xml     				("text/xml"),
		Jpeg 					("image/jpeg"),
		MultiPart 				("multipart/x-mixed-replace; boundary=" + new String(BOUNDRY)),
		Mp4v 					("image/mp4v"),
		H264 					("image/h264"),
		Mp4a 					("audio/mp4a"),		
		G726_16 	  			("audio/g726-16"),
		G726_32 	  			("audio/g726-32"),
		G711_PCM_ULAW 			("audio/ulaw"),
		G711_PCM_ALAW 			("audio/alaw"),
		AAC_LC 					("audio/aac-lc"),
		Audio 					("audio/basic"),
		CmInfo 					("application/cminfo"),
		Meta 					("application/meta"),
		Octet 					("application/octet-stream");

		private String _encoding;

		private static HashMap<String, ContentType> _map = new HashMap<String, ContentType>();
		static{
			for (ContentType contentType : ContentType.values()){
				_map.put(contentType._encoding.toLowerCase(Locale.US), contentType);
			}
		}

		private ContentType(String encoding){
			_encoding = encoding;
		}

		public static ContentType get(String encoding){
			return _map.get(encoding.toLowerCase(Locale.US));
		}

		public String getEncoding(){
			return _encoding;
		}
	}


	public static final byte[] BOUNDRY = ("--myboundary").getBytes();
	public static final byte[] NEXT_LINE = ("\r\n").getBytes();

	/**
	 * Accepts only a status line that starts with "HTTP/1.", splits into exactly three
	 * space-separated parts and has code 200. "HTTP/1.1 200 OK" passes, while "HTTP/1.1 404 Not
	 * Found" and "HTTP/1.1 200" (only two parts) both throw IOException.
	 */
	public static void checkHttpCode(final String httpLine) throws IOException{
		if (httpLine == null){
			throw new IOException("could not check the HTTP code: line == null");
		}

		if (! httpLine.startsWith("HTTP/1.")){ 
			throw new IOException("could not find the HTTP version in: " + httpLine);
		}
		String [] tokens = httpLine.split(" ", 3);
		if (tokens.length != 3){ 
			throw new IOException("could not parse the HTTP return: " + httpLine);
		}

		if (! tokens[1].trim().equals("200")){
			throw new IOException("no OK return: " + httpLine);
		}
	}

	public static String createMessageHeaders(Headers headers, int httpCode, long contentLength){
		// A length of zero or below is written as "0".
		headers.set("Content-Length", (contentLength > 0L ? String.valueOf(contentLength) : "0"));
		return createMessageHeaders(headers, httpCode);
	}

	public static String createMessageHeaders(Headers headers, int httpCode){
		StringBuilder sb = new StringBuilder();

		// With httpCode 0 or less no status line is emitted, only the header lines. Otherwise 404,
		// for example, gives "HTTP/1.0 404 Not Found".
		if(httpCode > 0)
		{
			sb.append("HTTP/1.0 ").append(httpCode);
			sb.append(" ").append(getHttpMessage(httpCode)).append("\r\n");			
		}

		for (Map.Entry<String, List<String>> entry : headers.entrySet()){
			for (String value : entry.getValue()){
				sb.append(entry.getKey()).append(": ").append(value).append("\r\n");
			}
		}
		// The empty line ends the header block, so the peer knows no more headers follow.
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Synchronized and rechecking _sslFactory inside, so concurrent first callers build the
	 * factory only once. The truststore is read from the classpath, and the stream is closed in
	 * finally even when load fails. Once set, the factory is reused by every later call, whatever
	 * truststore or password it passes.
	 */
	private static synchronized void createFactory(String trustStoreFile, String password) throws IOException, GeneralSecurityException{
		if (_sslFactory == null){
			SSLContext context = SSLContext.getInstance("SSL");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");

			KeyStore keyStore = KeyStore.getInstance("JKS");
			InputStream trustStream = HttpUtil.class.getResourceAsStream(trustStoreFile);
			try{
				keyStore.load(trustStream, password.toCharArray());
			}
			finally{
				if (trustStream != null){
					trustStream.close();
				}
			}
			trustManagerFactory.init(keyStore);

			context.init(null, trustManagerFactory.getTrustManagers(), null);
			_sslFactory = context.getSocketFactory();

		}
	}

	/**
	 * Port -1 means the URL has no explicit port, so the protocol default is used (80 for http,
	 * 443 for https). The https branch uses the platform default socket factory, and any other
	 * protocol throws IOException.
	 */
	public static Socket createSocket(URL server) throws IOException, GeneralSecurityException{
		if (server.getProtocol().equalsIgnoreCase("http")){
			return new Socket(server.getHost(), server.getPort() == -1 ? server.getDefaultPort() : server.getPort());
		}
		else if (server.getProtocol().equalsIgnoreCase("https")){
			SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(server.getHost(), server.getPort() == -1 ? server.getDefaultPort() : server.getPort());
			try{
				// The handshake runs before hostname verification because the verifier needs the
				// established session. On failure the socket is closed before rethrowing, so it is
				// not left open.
				socket.startHandshake();
			}
			catch (IOException e){
				socket.close();
				throw e;
			}
			verifyHostname(socket, server.getHost());
			return socket;
		}
		else{
			throw new IOException("could not create secure socket please specify truststore and password");
		}
	}

	public static Socket createSocket(URL server, String trustStoreFile, String password) throws IOException, GeneralSecurityException{
		if (server.getProtocol().equalsIgnoreCase("http")){
			return new Socket(server.getHost(), server.getPort() == -1 ? server.getDefaultPort() : server.getPort());
		}

		// This check comes before the domain test, so an https URL needs both truststore and
		// password even when the platform default factory ends up being used. An http URL returns
		// above without reaching it.
		if (trustStoreFile == null || password == null){
			throw new IOException("could not create secure socket please specify truststore and password");
		}

		SSLSocketFactory factory;
		// Hosts under the fixed domain suffix are checked against the platform default trust, and
		// all others against the cached factory built from the given truststore.
		boolean defaultTrust = server.getHost().endsWith(".zenvalin.com");

		if(defaultTrust)
		{
			factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		}
		else
		{
			if (_sslFactory == null){
				createFactory(trustStoreFile, password);
			}
			
			factory = _sslFactory;
		}

		SSLSocket socket =  (SSLSocket) factory.createSocket(server.getHost(), server.getPort() == -1 ? server.getDefaultPort() : server.getPort());
		try{
			socket.startHandshake();
		}
		catch (IOException e){
			socket.close();
			throw e;
		}

		verifyHostname(socket, server.getHost());

		return socket;
	}

	private static void verifyHostname(SSLSocket socket, String host) throws IOException{
		// On a mismatch between host and the session certificate, the socket is closed and
		// SSLPeerUnverifiedException is thrown.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())){
			socket.close();
			throw new SSLPeerUnverifiedException("host name does not match the certificate: " + host);
		}
	}

	/**
	 * Makes the same factory choice as createSocket without opening a connection. Unlike
	 * createSocket, it does not check trustStoreFile or password for null before building the
	 * cached factory.
	 */
	public static SSLSocketFactory getSSLFactory(URL server, String trustStoreFile, String password) throws IOException, GeneralSecurityException{
	
		if(server.getHost().endsWith(".zenvalin.com"))
		{
			return HttpsURLConnection.getDefaultSSLSocketFactory();
		}
		else
		{
			if (_sslFactory == null){
				createFactory(trustStoreFile, password);
			}
			
			return _sslFactory;
		}

	}
	
	/**
	 * Matches "=" followed by everything up to the next "&" or the end of input. Group 2 is the
	 * value to encode, and groups 1 and 3 are put back as they were.
	 */
	private static final Pattern ARGUMENT_PATTERN = Pattern.compile("(=)([^\\=]*)([\\&]|\\z)");

	/**
	 * Only the values of name=value pairs are encoded, so "q=a b&n=1" becomes "q=a%20b&n=1". Input
	 * containing no "=" is returned unchanged.
	 */
	public static String encode(String input){
		Matcher matcher = ARGUMENT_PATTERN.matcher(input);
		StringBuffer sBuffer = new StringBuffer();

		boolean found = false;
		while (matcher.find()){
			// URLEncoder percent-encodes "$" and "\", so the encoded value adds no group
			// references or escapes to the replacement string.
			matcher.appendReplacement(sBuffer, "$1" + encodeParams(matcher.group(2)) + "$3");
			found = true;
		}

		return found ? sBuffer.toString() : input;
	}

	/**
	 * Spaces are kept as separate tokens so each becomes "%20" instead of the "+" URLEncoder would
	 * give. Other text goes through UTF-8 form encoding, so "a b/c" becomes "a%20b%2Fc".
	 */
	public static String encodeParams(String input){
		StringTokenizer tokens = new StringTokenizer(input, " ", true);
		StringBuffer sb = new StringBuffer();

		try{
			while (tokens.hasMoreTokens()){
				String token = tokens.nextToken();
				sb.append(token.equals(" ") ? "%20" : URLEncoder.encode(token, "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException ex){
			// UTF-8 is always supported
		}
		return sb.toString();
	}
	
	 /**
	  * Holds the proxy address found at class load, or null when none was found or detection
	  * failed.
	  */
	 private static InetSocketAddress _tunnel;
	 /**
	  * Volatile so a factory built under the lock in createFactory is visible to threads that read
	  * it without the lock.
	  */
	 private static volatile SSLSocketFactory _sslFactory;
	 public static Logger _logger = Logger.getLogger(HttpUtil.class.getName());

     static {    
	     // Runs once when the class loads, before any socket is created.
	     detectProxy();
     };

     /**
      * Asks the system proxy selector for the first proxy for a fixed http URI; a direct
      * connection has a null address, which leaves _tunnel null. When a proxy exists, its host and
      * port go into the https proxy system properties, which affect the whole JVM. Any exception
      * is logged and swallowed, so class loading still succeeds.
      */
     private static void detectProxy(){
	     try
	     {
	            _tunnel = null;

	            // set the system property to use the proxies specified by the underlying operating system
	            System.setProperty("java.net.useSystemProxies", "true");

	            ProxySelector selector = ProxySelector.getDefault();

	            InetSocketAddress address = (InetSocketAddress)selector.select(new URI("http://www.google.com/")).iterator().next().address();
	            if(address != null)
	            {
	            	  	_tunnel = new InetSocketAddress(address.getHostName(), address.getPort());
	            	
	            		System.setProperty("proxySet", "true");
	            		System.setProperty("https.proxyHost",_tunnel.getHostName());
	            		System.setProperty("https.proxyPort",""+_tunnel.getPort());
	            	
	            		Log.v(TAG,"Using proxy: " + _tunnel.getHostName() + ":" + _tunnel.getPort());
	            }
	     }
	     catch(Exception e)
	     {
	       	 Log.e(TAG,e.toString());
	     }
     }
	 
	public static Headers getHeaders(LineReader input) throws IOException{
		return getHeaders(input, false);
	}

	/**
	 * Reads "Name: value" lines until an empty line or the end of input. A colonless line starting
	 * with "http", such as "HTTP/1.1 200 OK", is skipped as a status line only while no header has
	 * been stored. Any other colonless line throws IOException.
	 */
	public static Headers getHeaders(LineReader input, boolean debug) throws IOException{
		Headers output = new Headers();

		if(debug)Log.v(TAG,"reading headers");
		
		int c = 0;
		String line;
		while ( (line = input.readNextLine()) != null){			
			
			if(debug)Log.v(TAG,"read line: " + line);
			
			if (line.length() == 0){ 
				break; 
			}

			String[] parts = line.split(":", 2);

			if (parts.length != 2){ 
				if (c==0 && line.toLowerCase().startsWith("http")) continue; //accept if first line is HTTP line
				throw new IOException("invalid header: " + line);
			}
			else{
				output.add(parts[0].trim(), parts[1].trim());
			}

			//prevent while loop hang
			c++;
			// c counts stored headers only, so a skipped status line leaves it at 0. After the
			// 1026th header the loop stops and returns what it has.
			if(c > 1025){
				Log.e(TAG,"WHILE LOOP DETECTED");
				break;
			}
		}
		//throw eof only if no headers were read
		if (line == null && c == 0) throw new EOFException();
		// A stream that ends right after a skipped status line still has c at 0 and so throws
		// EOFException. Ending after stored headers, without an empty line, returns those headers.
		return output;
	}

	public static Headers getXHeaders(LineReader input) throws IOException{
		return getXHeaders(input, false);
	}
	
	/**
	 * Works like getHeaders, but a line may use ":" or "=" as its delimiter, and no status line is
	 * skipped. A line with neither delimiter throws IOException.
	 */
	public static Headers getXHeaders(LineReader input, boolean debug) throws IOException{
		Headers output = new Headers();

		if(debug)Log.v(TAG,"reading headers");
		
		int c = 0;
		String line;
		while ( (line = input.readNextLine()) != null){			
			
			if(debug)Log.v(TAG,"read line: " + line);
			
			if (line.length() == 0){ 
				break; 
			}
			
	        // The key ends at whichever delimiter comes first. For example, "rate=8000:x" splits
	        // at index 4, giving key "rate" and value "8000:x".
	        int split = Integer.MAX_VALUE;
	        int a = line.indexOf(":");
	        int b = line.indexOf("=");
	        
	        if(a >= 0)
	        	split = a;
	        
	        if(b >= 0)
	        	split = Math.min(split, b);
	        
	        if(split == Integer.MAX_VALUE) //invalid delimiter
	        	throw new IOException("invalid header: " + line);
	        
	        String key = line.substring(0, split).trim();
	        String value = line.substring(split + 1).trim(); // +1 for delimiter
	        
			output.add(key, value);

			//prevent while loop hang
			c++;
			if(c > 1025){
				Log.e(TAG,"WHILE LOOP DETECTED");
				break;
			}
		}
		//throw eof only if no headers were read
		if (line == null && c == 0) throw new EOFException();
		return output;
	}

	/**
	 * This overload and the next pass a null truststore and password, so for an https URL
	 * createSocket throws IOException.
	 */
	public static Socket openSocket(URL server) throws IOException, GeneralSecurityException{
		return openSocket(server, null, null, null);
	}

	public static Socket openSocket(URL server, Headers headers) throws IOException, GeneralSecurityException{
		return openSocket(server, headers, null, null);
	}

	public static Socket openSocket(URL server, String trustStoreFile, String password) throws IOException, GeneralSecurityException{
		return openSocket(server, null, trustStoreFile, password);
	}

	public static Socket openSocket(URL server, Headers headers, String trustStoreFile, String password) throws IOException, GeneralSecurityException{
		return openSocket(server, headers, trustStoreFile, password, "GET");
	}

	/**
	 * Writes the request line (path and query from getFile, or "/" when empty), a Host header and
	 * one line per header value, then an empty line. It returns the socket with the response still
	 * unread. The writer is left open, since closing it would close the socket.
	 */
	public static Socket openSocket(URL server, Headers headers, String trustStoreFile, String password, String method) throws IOException, GeneralSecurityException{
		List<String> lines = new ArrayList<String>();

		//build the initial request
		lines.add(method + " " + (server.getFile().length() == 0 ? "/" : server.getFile()) + " HTTP/1.1");

		//set the request message headers
		lines.add("Host: " + server.getHost());
		if (headers!=null){
			for (Map.Entry<String, List<String>> entry : headers.entrySet()){
				for (String value : entry.getValue()){
					lines.add(entry.getKey() + ": " + value);
				}
			}
		}

		Socket socket = createSocket(server, trustStoreFile, password);
		try{
			BufferedWriter networkWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			//send the request
			for (String line : lines){
				// Each line ends in CRLF, and the writer encodes with the platform default
				// charset.
				networkWriter.append(line).append("\r\n");
			}
			networkWriter.append("\r\n");
			networkWriter.flush();
		}
		catch (IOException e){
			socket.close();
			throw e;
		}

		return socket;
	}

	/**
	 * Sends the same request as the five-argument form, but the socket comes from
	 * createSocket(URL), so https uses platform default trust instead of a truststore.
	 */
	public static Socket openSocket(URL server, Headers headers, String method) throws IOException, GeneralSecurityException{
		List<String> lines = new ArrayList<String>();

		//build the initial request
		lines.add(method + " " + (server.getFile().length() == 0 ? "/" : server.getFile()) + " HTTP/1.1");

		//set the request message headers
		lines.add("Host: " + server.getHost());
		if (headers!=null){
			for (Map.Entry<String, List<String>> entry : headers.entrySet()){
				for (String value : entry.getValue()){
					lines.add(entry.getKey() + ": " + value);
				}
			}
		}

		Socket socket = createSocket(server);
		try{
			BufferedWriter networkWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			//send the request
			for (String line : lines){
				networkWriter.append(line).append("\r\n");
			}
			networkWriter.append("\r\n");
			networkWriter.flush();
		}
		catch (IOException e){
			socket.close();
			throw e;
		}

		return socket;
	}

	
	/**
	 * Gives the reason phrase that createMessageHeaders puts in the status line. Codes not listed,
	 * such as 306 or 418, give "Unknown Error".
	 */
	public static final String getHttpMessage(int code)
	{

		// 1xx Informational
		if (code == 100) return ("Continue");
		if (code == 101) return ("Switching Protocols");
		// 2xx Success
		if (code == 200) return ("OK");
		if (code == 201) return ("Created");
		if (code == 202) return ("Accepted");
		if (code == 203) return ("Non-Authoritative Information");
		if (code == 204) return ("No Content");
		if (code == 205) return ("Reset Content");
		if (code == 206) return ("Partial Content");
		// 3xx Redirection
		if (code == 300) return ("Multiple Choices");
		if (code == 301) return ("Moved Permanently");
		if (code == 302) return ("Found");
		if (code == 303) return ("See Other");
		if (code == 304) return ("Not Modified");
		if (code == 305) return ("Use Proxy");
		if (code == 307) return ("Temporary Redirect");
		// 4xx Client Error
		if (code == 400) return ("Bad Request");
		if (code == 401) return ("Unauthorized ");
		if (code == 402) return ("Payment Required");
		if (code == 403) return ("Forbidden");
		if (code == 404) return ("Not Found");
		if (code == 405) return ("Method Not Allowed");
		if (code == 406) return ("Not Acceptable");
		if (code == 407) return ("Proxy Authentication Required");
		if (code == 408) return ("Request Timeout");
		if (code == 409) return ("Conflict");
		if (code == 410) return ("Gone");
		if (code == 411) return ("Length Required");
		if (code == 412) return ("Precondition Failed");
		if (code == 413) return ("Request Entity Too Large");
		if (code == 414) return ("Request-URI Too Long");
		if (code == 415) return ("Unsupported Media Type");
		if (code == 416) return ("Requested Range Not Satisfiable");
		if (code == 417) return ("Expectation Failed");
		// 5xx Server Error
		if (code == 500) return ("Internal Server Error");
		if (code == 501) return ("Not Implemented");
		if (code == 502) return ("Bad Gateway");
		if (code == 503) return ("Service Unavailable");
		if (code == 504) return ("Gateway Timeout");
		if (code == 505) return ("HTTP Version Not Supported");
		
		return "Unknown Error";
	}
}
