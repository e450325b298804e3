package result;

/** What a successful sign-in hands to ResultCallbacks.onResult. */
public interface ApiResult {
}
