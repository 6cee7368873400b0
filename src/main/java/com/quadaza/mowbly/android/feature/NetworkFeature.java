package com.quadaza.mowbly.android.feature;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.http.Request;
import com.quadaza.mowbly.android.network.ConnectionClassManager;
import com.quadaza.mowbly.android.network.ConnectionQuality;
import com.quadaza.mowbly.android.network.DeviceBandwidthSampler;
import com.quadaza.mowbly.android.service.NetworkService;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.android.util.MowblySSLCertificateException;
import com.quadaza.mowbly.feature.BaseFeature;
import com.quadaza.mowbly.feature.Response;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class NetworkFeature extends BaseFeature implements ConnectionClassManager.ConnectionClassStateChangeListener {
	
	// Intance of connection class manager and device bandwidth sampler.
	private ConnectionClassManager mConnectionClassManager;
	private DeviceBandwidthSampler mDeviceBandwidthSampler;
	private ConnectionQuality mConnectionClass;
	private int mTries = 0;
	private boolean isDone;
	private String mURL = "";
	
	/**
	 * Feature name.
	 */
	public static final String NAME = "network";

	/**
	 * Logging tag.
	 */
	public static final String TAG = "Mowbly-Network-Feature";
	 
	/**
	 * Network states.
	 */
	public static final int NETWORK_NONE = 0;	
	public static final int NETWORK_WIFI = 1;	
	public static final int NETWORK_CELLULAR = 2;
	
	/**
	 * Constructor.
	 */
	public NetworkFeature() {
		super(NetworkFeature.NAME);
	}
	
	/**
	 * Checks whether network is connected or not.
	 */
	@Method(args = {}, async = false)
	public Response isConnected(int transactionId, String page) {
		Response response = new Response();
		NetworkService network = Mowbly.getNetworkService();
		response.setResult(network.isConnected());
		return response;
	}
	
	/**
	 * Returns active network.
	 */
	@Method(args= {}, async = true)
	public Response getActiveNetwork() {
		NetworkService network = Mowbly.getNetworkService();
		int networkType = network.getActiveNetwork();
		String networkName = null;
		// WIFI is the starting value so that the WIFI case needs no assignment; any unlisted type falls
		// to NONE with a null name.
		int networkCode = NETWORK_WIFI;
        switch (networkType) {
           case NetworkService.NONE:
        	   networkCode = NETWORK_NONE;
        	   networkName = "NONE"; 
        	   break;
           case NetworkService.WIFI:
        	   networkName = "WIFI"; 
        	   break;
           // The 2G and 3G types both give the cellular code and differ only in the name.
           case NetworkService.CELLULAR_2G:
        	   networkCode = NETWORK_CELLULAR;
        	   networkName = "2G"; 
        	   break;
           case NetworkService.CELLULAR_3G:
        	   networkCode = NETWORK_CELLULAR;
        	   networkName = "3G"; 
        	   break;
           default:
           	   networkCode = NETWORK_NONE;
        }
        Response response = new Response();
        response.setCode(networkCode);
        response.setResult(networkName);
		return response;
	}
	
	/**
	 * Checks whether host is reachable or not.
	 */
	@Method(args= {
			@Argument(name="hostname", type=String.class),
			@Argument(name="timeout", type=int.class)
	}, async = true)
	public Response isHostReachable(String hostname, int timeout) throws Exception {
		NetworkService network = Mowbly.getNetworkService();
		Response response = new Response();
		if (!network.isConnected()) {
			response.setResult(false);
			response.setError("No network");
			return response;
		}
		String url = hostname;
		try{
		       if (!url.startsWith("http://") && !url.startsWith("https://")){
		           url = "http://" + hostname;
		       }
		       Request request = Request.fromUrl(url).setTimeout(timeout);
		       response.setCode(request.execute().getStatusCode());
		       // Any status code counts as reachable, including error statuses; only a certificate
		       // failure gives false here.
		       response.setResult(true);
	     } catch (MowblySSLCertificateException exception) {
	    	 // Certificate failures are reported as code -401. Other exceptions are not caught and
	    	 // leave the method.
	    	 response.setCode(-401);
	         response.setResult(false);
	         Log.e(TAG, "Could not authorize connection to server. " + exception.getLocalizedMessage());
	         response.setError("Could not authorized " + url, exception.getMessage());
	     }
	     return response;
	}
	
	/**
	 * Measures network speed by repeatedly downloading the given url.
	 */
	@Method(args= {
			@Argument(name="url", type=String.class)
	}, async = true)
	public Response getNetworkSpeed(String url) {
		Response response = new Response();
		// Code -1 means no measurement was started; code 1 means the download loop was started and
		// results arrive later through the page callback.
		if (url == null || TextUtils.isEmpty(url)) {
			response.setCode(-1);
			return response;
		}
		response.setCode(1);
		// Only the first updateResult call after this point reaches the page, because the UI
		// runnable clears this flag, so later bandwidth changes are dropped; the final result sets
		// it again, so it always reaches the page.
		isDone = true;
		mConnectionClassManager = ConnectionClassManager.getInstance();
		mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();

		// Register for changes in Bandwidth and update the UI accordingly.
		mConnectionClassManager.register(this);
		mConnectionClass = ConnectionQuality.UNKNOWN;
		// With the counter at zero, onPostExecute starts up to ten more downloads, so a fully
		// successful run makes eleven requests before reporting.
		mTries = 0;
		mConnectionClassManager.reset();
		mURL = url;
		new CalculateNetworkSpeed().execute(url);
		return response;
	}
	
	@Override
	public void onBandwidthStateChange(ConnectionQuality bandwidthState, double kbps) {
		updateResult(1, kbps, bandwidthState.toString());
	}
	
	private class CalculateNetworkSpeed extends AsyncTask<String, String,String>{

		public CalculateNetworkSpeed() {
		}
		
		@Override
		protected void onPreExecute() {
			// Sampling starts and stops around each single download, so every try is sampled
			// separately.
			mDeviceBandwidthSampler.startSampling();
		}

		@Override
		protected String doInBackground(String... aurl) {
			String url = aurl[0];
			return downLoadImage(url);
		}
		@Override
		protected void onPostExecute(String message) {
			mDeviceBandwidthSampler.stopSampling();
			// A failed download ends the loop straight away and reports code 0 with speed 0.0,
			// whatever earlier tries measured.
			if (message == null) {
				isDone = true;
				updateResult(0, 0.0, ConnectionQuality.UNKNOWN.toString());
			} else {
				// Repeat the download up to 10 more times before reporting the measured speed.
				if (mTries < 10) {
					mTries++;
					new CalculateNetworkSpeed().execute(mURL);
				} else {
					isDone = true;
					updateResult(1, 
							mConnectionClassManager.getDownloadKBitsPerSecond(), 
							mConnectionClassManager.getCurrentBandwidthQuality().toString());
				}
			}
		}

	private String downLoadImage(String url) {
			try {
				// Timeout is 30000, and the status code is ignored; only the absence of an
				// exception counts as success.
				Request request = Request.fromUrl(url).setTimeout(30000);
			    request.execute();
				return "done";
			} catch (Exception e) {
				Log.e("", "Error while downloading image.");
			}
			return null;
		}	
	}

	private void updateResult(int status, double downloadKBitsPerSecond, String message) {
	        final PageActivity activity = Mowbly.getPageActivity();
	        // The JSON is built on the calling thread and captured as final for the UI runnable;
	        // its text is placed directly into the JavaScript call.
	        final JsonObject speed = new JsonObject();
	        speed.addProperty("status", message);
        	speed.addProperty("speed", downloadKBitsPerSecond);
        	speed.addProperty("code", status);
	        
	        // Without a page activity the result is discarded, and exceptions from posting it are
	        // ignored.
	        if (activity != null) {
	            try {
	                activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if(isDone){
	                    		// Cleared on the UI thread, so of several queued updates only the
	                    		// first one that runs calls into the page.
	                    		isDone = false;
	                    		activity
	                      			.getActiveFragment()
	                      			.getPageView()
	                      			.loadJavascript(
	                      					"__mowbly__.Network.onNetworkSpeedchange("
	                      							+ speed
	                      							+ ")");
	                    	}
	                    }
	                });
	            } catch (Exception e) {
	            }
	        }
	    }
	
	public class MowblySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Every socket and cipher query is passed to the platform default factory; this class only
		 * changes the enabled protocols.
		 */
		SSLSocketFactory sslsf = (SSLSocketFactory)SSLSocketFactory.getDefault();
		/**
		  * Returns the names of the cipher suites which could be enabled for use on an SSL connection.
		  * The cipher suites are made available by a provider that's part of the "Java Secure Socket Extension" package.
		  * Unless otherwise arranged, the result includes the "must support" cipher suites for use with SSL or TLS.
		*/
		@Override
		public String[] getDefaultCipherSuites() {
		    return sslsf.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
		    return sslsf.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		    return enableTLSOnSocket(sslsf.createSocket(socket, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		    return enableTLSOnSocket(sslsf.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		    return enableTLSOnSocket(sslsf.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
		    return enableTLSOnSocket(sslsf.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		    return enableTLSOnSocket(sslsf.createSocket(address, port, localAddress, localPort));
		}

		private Socket enableTLSOnSocket(Socket socket) {
		     // Only SSL sockets are limited to TLSv1.1 and TLSv1.2; other sockets are returned
		     // unchanged.
		     if(socket != null && (socket instanceof SSLSocket)) {
		         ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
		     }
		     return socket;
		     }
	}
}
