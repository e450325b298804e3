/*
 * Stand-in for IntegrityManagerFactory of Play Integrity (com.google.android.play:integrity),
 * which is not served here. Only the members the app calls (the standard API).
 */
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager();
    }
}
