/*
 * Runnable whose run does nothing; the private constructor leaves INSTANCE as the one shared
 * object.
 */
package app.api;

public final class NoOpRunnable implements Runnable {

  public static final NoOpRunnable INSTANCE = new NoOpRunnable();

  @Override
  public final void run() {}

  private NoOpRunnable() {}
}
