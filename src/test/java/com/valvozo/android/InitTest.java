package com.valvozo.android;

import org.junit.Test;

/** init registers the device and onCreate starts a session, both at the ad server. */
public class InitTest extends AdsTestBase {

    @Test
    public void initRegistersTheDeviceAndStartsASession() {
        startSdk();

        waitForRequest("\"POST\",\"path\":\"/ads/app/inst/" + APP_ID + "?deviceid=test-device");
        waitForRequest("\"POST\",\"path\":\"/ads/app/sess/" + APP_ID + "\"");
    }
}
