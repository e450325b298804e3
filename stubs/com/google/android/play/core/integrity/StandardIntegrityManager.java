/*
 * Stand-in for StandardIntegrityManager of Play Integrity (com.google.android.play:integrity),
 * which is not served here. Only the members the app calls. Preparing always succeeds, and each
 * request hands out a token in JWT form (base64url header and JSON payload, no signature) whose
 * payload carries the request hash, the cloud project number and an expiry ("exp", seconds)
 * one hour on. A test may set another lifetime (setTokenLifetime) or make requests fail as on a
 * device that cannot be verified (setFailing).
 */
package com.google.android.play.core.integrity;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class StandardIntegrityManager {
    private static volatile long tokenLifetime = 3600;
    private static volatile boolean failing;

    public static void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    public static void setFailing(boolean fail) {
        failing = fail;
    }

    /**
     * In this stub preparation completes at once with a provider, whatever the request. In the
     * Play Integrity library it runs asynchronously, and its task can fail.
     */
    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        return Tasks.forResult(new StandardIntegrityTokenProvider(request.cloudProjectNumber));
    }

    public static class PrepareIntegrityTokenRequest {
        private final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static class StandardIntegrityTokenRequest {
        private final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static class StandardIntegrityTokenProvider {
        private final long cloudProjectNumber;

        private StandardIntegrityTokenProvider(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            if (failing)
                return Tasks.forException(new IllegalStateException("Integrity API: app not verified"));
            try {
                JSONObject payload = new JSONObject()
                        .put("requestHash", request.requestHash)
                        .put("cloudProjectNumber", cloudProjectNumber)
                        .put("exp", System.currentTimeMillis() / 1000 + tokenLifetime);
                // The token here is an unsigned JWT whose payload anyone can read. Play Integrity
                // tokens are encrypted and signed by Google, and they must be decrypted on a
                // server.
                return Tasks.forResult(new StandardIntegrityToken(
                        encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + "."));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }

        private static String encode(String s) {
            return Base64.encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }

    public static class StandardIntegrityToken {
        private final String token;

        private StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }
}
