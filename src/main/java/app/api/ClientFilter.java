/*
 * Abstract zai that passes its request code to super and makes subclasses decide, for each zabk
 * client, acceptance and its ApiFeature array.
 */
package app.api;

import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.api.internal.zai;

import common.ApiFeature;

public abstract class ClientFilter extends zai {
  public ClientFilter(int requestCode) {
    super(requestCode);
  }

  public abstract boolean accepts(zabk client);

  public abstract ApiFeature[] getFeatures(zabk client);
}
