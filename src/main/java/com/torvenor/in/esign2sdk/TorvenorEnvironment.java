package com.torvenor.in.esign2sdk;

/**
 * Where the signing page is served from. Torvenor.init picks the base URL from it and hands its
 * name to the signing activity as the ENV extra.
 */
public enum TorvenorEnvironment {
    STAGE,
    SANDBOX,
    PRODUCTION
}
