package com.quadaza.mowbly.android.http;

import com.quadaza.mowbly.android.network.DeviceBandwidthSampler;
import com.quadaza.mowbly.android.util.MowblySSLCertificateException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

/**
 * A GET request. execute() reads the whole answer; the bytes read count for the bandwidth
 * sampler while it samples.
 */
public class Request {

    private final String url;
    private int timeout = 30000;

    private Request(String url) {
        this.url = url;
    }

    public static Request fromUrl(String url) {
        return new Request(url);
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public Request setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Sends the request and reads the answer. An error status is an answer too; a connection
     * failure throws, a certificate failure throws MowblySSLCertificateException.
     */
    public Result execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            long length = 0;
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    length += n;
                }
                in.close();
            }
            DeviceBandwidthSampler.getInstance().addBytes(length);
            return new Result(status);
        } catch (SSLException e) {
            throw new MowblySSLCertificateException(e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The answer's status code.
     */
    public static class Result {
        private final int statusCode;

        Result(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
