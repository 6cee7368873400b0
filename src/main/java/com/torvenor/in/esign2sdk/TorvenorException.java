/*
 * Checked SDK exception that pairs a message string with a TorvenorSdkErrorCode holding a numeric
 * code and default text. Two constructors use the code's default message, two take the caller's
 * message, and the two with a Throwable pass it to super as the cause.
 */
package com.torvenor.in.esign2sdk;

/**
 * Checked exception carrying a TorvenorSdkErrorCode. The message is kept in its own field and is not
 * passed to super, so Throwable.getMessage() does not return it.
 */
public final class TorvenorException extends Exception {

    /**
     * Both fields are package-private and have no getters here, so only code in this package can
     * read them.
     */
    String message;
    TorvenorSdkErrorCode errorCode;

    public TorvenorException(TorvenorSdkErrorCode errorCode) {
        message = errorCode.getMessage();
        this.errorCode = errorCode;
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable) {
        super(throwable);
        message = errorCode.getMessage();
        this.errorCode = errorCode;
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable, String message) {
        super(throwable);
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Codes run from 1001 to 1004; for example, INIT_NOT_CALLED gives getErrorCode() 1002 and
     * getMessage() "Init not called yet."
     */
    public enum TorvenorSdkErrorCode {

        INVALID_INPUT(1001, "Invalid Input"),
        INIT_NOT_CALLED(1002, "Init not called yet."),
        TORVENOR_INTERNAL_ERROR(1003, "Torvenor internal error"),
        UNAUTHORIZED_ACCESS(1004, "Unauthorized access.");

        private String message;
        private int errorCode;

        TorvenorSdkErrorCode(int errorCode, String message) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return message;
        }


        public int getErrorCode() {
            return errorCode;
        }
    }


}
