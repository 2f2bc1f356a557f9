/*
 * Receives the result of an ad request: either a parsed ad, or an error code with a message.
 */
package app.media;

import com.valvozo.android.ColorTvError;

public interface AdCallback {
    void onSuccess(AdResponse response);

    void onError(ColorTvError.ErrorCode errorCode, String message);
}
