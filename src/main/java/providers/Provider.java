package providers;

/** Supplies a value. */
public interface Provider {
  /**
   * Each call may compute anew. MemoizedProvider limits the delegate to one call.
   */
  Object get();
}
