package com.valvozo.android;

public class ColorTvError {

    private final ErrorCode errorCode;
    private final String errorMessage;

    public ColorTvError(ErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Each code carries the number the server uses for it in an error body; the negative ones
     * arise in the SDK only.
     */
    public enum ErrorCode {
        NO_ADS(1), INTERNAL_SERVER_ERROR(2), NETWORK_ERROR(-1), INTERNAL_SDK_ERROR(-2);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        // An unknown number counts as a server error.
        public static ErrorCode fromCode(int code) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return INTERNAL_SERVER_ERROR;
        }
    }
}
