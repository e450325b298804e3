/*
 * Starts BootstrapActivity on a device whose Android id is "a1" and checks that the next activity
 * it starts is RegisterActivity and that the application's imei is then "9749".
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartOfANewDeviceReachesRegistration() {
        androidId("a1");
        BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();

        Intent next = nextStarted(bootstrap);

        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9749", app.getImei());
    }
}
