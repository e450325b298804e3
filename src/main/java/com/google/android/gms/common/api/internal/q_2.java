package com.google.android.gms.common.api.internal;

/** A client a ClientFilter is asked about. */
public class q_2 {
}
