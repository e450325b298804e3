package com.google.android.gms.common.api.internal;

/** A registered listener. */
public class e_2 {
}
