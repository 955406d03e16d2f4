package com.syrelio.smart_field.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it): the request goes
 * through NetworkCommunicator's HTTPS path with the R.raw.prod trust store.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyAndroidIdServiceTest {

    @Test
    public void aDeviceTheServerKnowsGets200AndAnUnknownOneGets400() throws Exception {
        // 358240051111110 is the registered device of stubs/server/seed.json
        String known = checkDevice("358240051111110");
        assertEquals(known, "200", new JSONObject(known).optString("code"));
        String unknown = checkDevice("358240059999990");
        assertEquals(unknown, "400", new JSONObject(unknown).optString("code"));
    }

    /** Sends onBoard/check for a device whose ids all read as the given one; returns the reply. */
    private String checkDevice(String deviceId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId(deviceId);
        telephony.setImei(deviceId);

        final String[] reply = new String[1];
        new VerifyAndroidIdService(app, "VERIFY_ANDROID_ID", new BaseNetworkProcessListener() {
            public void onPreExecute(Object metadata) {
            }

            public void onPostExecute(String result, Object metadata) {
                reply[0] = result;
            }

            public void onCancelled(Object metadata) {
                reply[0] = new JSONObject((Map) metadata).toString();
            }
        }).initialize();
        for (long end = System.currentTimeMillis() + 60000; reply[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }
}
