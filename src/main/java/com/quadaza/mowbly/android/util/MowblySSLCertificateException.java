package com.quadaza.mowbly.android.util;

import java.io.IOException;

/**
 * The server's certificate could not be verified.
 */
public class MowblySSLCertificateException extends IOException {

    public MowblySSLCertificateException(String message, Throwable cause) {
        super(message, cause);
    }
}
