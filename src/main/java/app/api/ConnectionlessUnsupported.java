package app.api;

import connection.ConnectionlessBase;

/** Base for connectionless clients; keeps the message for calls they do not support. */
public abstract class ConnectionlessUnsupported extends ConnectionlessBase {
  /**
   * Held for unsupported calls; this class never reads or returns it.
   */
  private final String message = "Method is not supported by connectionless client. APIs supporting connectionless"
                                   + " client must not call this method.";

  // The argument is not used.
  public ConnectionlessUnsupported(String s) {
  }
}
