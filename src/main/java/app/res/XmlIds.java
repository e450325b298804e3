package app.res;

import com.jaltelin.gay.R;

/**
 * XML resource ids (preference screen, remote-config defaults), read from the generated resource table.
 */
public abstract class XmlIds {
  /**
   * These values are resource ids, not the XML itself; load the XML through the resources.
   */
  public static int remoteConfigDefaults = R.xml.remote_config_defaults;
  public static int settings = R.xml.settings;
}
