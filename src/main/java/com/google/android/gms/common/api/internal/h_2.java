package com.google.android.gms.common.api.internal;

/** The key a listener is registered under. */
public class h_2 {
}
