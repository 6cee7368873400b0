/*
 * Encrypts and decrypts strings with AES and PKCS5 padding, and exchanges ciphertext as Base64
 * text. Each key is 16 characters, derived either from the device alone or from the active
 * account's password plus the device. Every public method derives its key afresh through
 * getDeviceId. Device-based ciphertext therefore decrypts only with the same device identifier and
 * package. User-based ciphertext also needs the same password. The caught exceptions are logged
 * and reported as an empty string rather than thrown.
 */
package com.quadaza.mowbly.android.util;

import android.content.Context;
import android.util.Base64;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.enterprise.R;
import com.quadaza.mowbly.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /** Logger instance. */
    private static Logger logger = Logger.getLogger();

    /** Logger Tag for this class. */
    private static final String TAG = "Encryption";

    // AES cipher transformation
    private final String ALGORITHM_KEY = "AES/ECB/PKCS5PADDING";
    /**
     * Supplies the package name and the app name string used in key derivation, and is passed on
     * for the device identifier.
     */
    private Context context;
    /**
     * Overwritten by every public method before use, so it only holds the id from the latest call.
     */
    private String deviceId;

    public CryptoUtils(Context context) {
        this.context = context;
    }

    /** The device's identifier and the package name (and the app name when that is short). */
    private String getDeviceId() {
        String id = Mowbly.getAndroidUtils().getDeviceUniqueIdentifier(context) + context.getPackageName();
        // Example: a 10-character id gets the app name appended; a 20-character id is returned
        // unchanged. Callers take substring(0, 16), so the result must reach 16 characters or
        // substring throws an exception that is not among those caught.
        return id.length() < 17 ? id + context.getString(R.string.app_name) : id;
    }

    public String deviceBasedEncrypt(String textToBeEncrypted) {

        try {
            deviceId = getDeviceId();
            // The first 16 characters become the key bytes, giving a 128-bit AES key; the same
            // device and package always yield the same key.
            SecretKeySpec key = new SecretKeySpec(deviceId.substring(0, 16)
                    .getBytes(), "AES");
            final Cipher cipher = Cipher.getInstance(ALGORITHM_KEY);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Base64.DEFAULT wraps long output and ends it with a newline; the decrypt methods
            // decode with the same flag, so this form round-trips.
            return Base64.encodeToString(
                    cipher.doFinal(textToBeEncrypted.getBytes()),
                    Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e1) {
            logger.error(TAG, e1.getMessage());
        } catch (NoSuchPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error(TAG, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            logger.error(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NullPointerException e) {
            logger.error(TAG, e.getMessage());
        }
        // Reached only after a caught exception. With PKCS5 padding even empty input encrypts to
        // one 16-byte block, so "" here only ever means failure.
        return "";

    }

    public String deviceBasedDecrypt(String textTobeDecrypted) {

        // Stays "" if any caught exception occurs, such as BadPaddingException when the ciphertext
        // came from another key.
        String output = "";
        try {
            deviceId = getDeviceId();
            SecretKeySpec key = new SecretKeySpec(deviceId.substring(0, 16)
                    .getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM_KEY);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Reverses deviceBasedEncrypt: Base64-decode, decrypt, then read the bytes as UTF-8.
            output = new String(cipher.doFinal(Base64.decode(
                    textTobeDecrypted.getBytes(), Base64.DEFAULT)), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e1) {
            logger.error(TAG, e1.getMessage());
        } catch (NoSuchPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error(TAG, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            logger.error(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NullPointerException e) {
            logger.error(TAG, e.getMessage());
        }
        return output;

    }

    public String userBasedEncrypt(String textToBeEncrypted) {

        try {
            // A null active account or password fails on the next lines with a
            // NullPointerException, which is caught, giving "".
            final UserAccount account = EnterpriseMowbly
                    .getUserAccountManager().getActiveAccount();
            // Example: password "abc" with device id "D1D2D3D4D5..." gives "abcD1D2D" +
            // "D1D2D3D4". A password of eight or more characters contributes only its first eight.
            deviceId = getDeviceId();
            // A password shorter than eight characters is filled out from the device id.
            final SecretKeySpec key = new SecretKeySpec((account.getPassword().concat(deviceId)
                    .substring(0, 8)).concat(deviceId.substring(0, 8))
                    .getBytes(), "AES");

            final Cipher cipher = Cipher.getInstance(ALGORITHM_KEY);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return Base64.encodeToString(
                    cipher.doFinal(textToBeEncrypted.getBytes()),
                    Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e1) {
            logger.error(TAG, e1.getMessage());
        } catch (NoSuchPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error(TAG, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            logger.error(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NullPointerException e) {
            logger.error(TAG, e.getMessage());
        }
        return "";

    }

    public String userBasedDecrypt(String textTobeDecrypted) {

        String output = "";
        try {
            UserAccount account = EnterpriseMowbly.getUserAccountManager()
                    .getActiveAccount();
            deviceId = getDeviceId();
            // Must match userBasedEncrypt's derivation exactly. Changing either, or changing the
            // account's password, leaves earlier ciphertext undecryptable.
            String encodep = account.getPassword().concat(deviceId).substring(0, 8)
                    .concat(deviceId.substring(0, 8));
            SecretKeySpec key = new SecretKeySpec(encodep.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM_KEY);
            cipher.init(Cipher.DECRYPT_MODE, key);
            output = new String(cipher.doFinal(Base64.decode(
                    textTobeDecrypted.getBytes(), Base64.DEFAULT)), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e1) {
            logger.error(TAG, e1.getMessage());
        } catch (NoSuchPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error(TAG, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            logger.error(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            logger.error(TAG, e.getMessage());
        } catch (NullPointerException e) {
            logger.error(TAG, e.getMessage());
        }
        // Holds "" when no active account exists, the key differs, or the input is not valid
        // Base64 ciphertext.
        return output;

    }

}
