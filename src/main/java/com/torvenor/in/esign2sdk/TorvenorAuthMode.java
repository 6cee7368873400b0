package com.torvenor.in.esign2sdk;

/**
 * Signer authentication mode, handed to the signing page as the AUTH_MODE extra. STANDARD is the
 * default of TorvenorConfig.
 */
public enum TorvenorAuthMode {
    STANDARD
}
