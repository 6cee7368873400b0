package com.torvenor.in.esign2sdk;

/**
 * Signing service mode, handed to the signing page as the MODE extra. FP is the default of
 * TorvenorConfig.
 */
public enum TorvenorServiceMode {
    FP
}
