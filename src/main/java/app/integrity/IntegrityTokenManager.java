package app.integrity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Play Integrity tokens (standard API) for the service's Bearer header, and the integrity check
 * that offers to close the app when no token can be had.
 */
public class IntegrityTokenManager {
    public interface TokenCallback {
        void onNoSelected();
        void onYesSelected();
    }

    private static IntegrityTokenManager instance;
    /**
     * Null until prepareTokenProvider runs. Both getJwtToken and requestIntegrityCheck use it
     * unchecked, so preparation must come first.
     */
    private Task<StandardIntegrityManager.StandardIntegrityTokenProvider> tokenProvider;
    /**
     * The last token handed out for each request hash.
     */
    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized IntegrityTokenManager getInstance() {
        if (instance == null)
            instance = new IntegrityTokenManager();
        return instance;
    }

    /**
     * Called once at start, so that the first token request does not wait for the preparation.
     */
    public synchronized void prepareTokenProvider(Context context, long cloudProjectNumber) {
        tokenProvider = IntegrityManagerFactory.createStandard(context).prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(cloudProjectNumber)
                        .build());
    }

    private static StandardIntegrityManager.StandardIntegrityTokenRequest tokenRequest(String requestHash) {
        return StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                .setRequestHash(requestHash)
                .build();
    }

    /**
     * Blocks, so it runs only on the tasks' background threads. The token is kept until
     * AppUtils.isTokenExpired says it has expired, then a new one is requested; when none can be
     * had this throws, and the calling task takes its failure path.
     */
    public synchronized String getJwtToken(Context context, String requestHash) {
        // The method is synchronized, so callers wait one by one. Two threads never request a
        // token for the same hash at once.
        String token = tokens.get(requestHash);
        if (token == null || AppUtils.isTokenExpired(token)) {
            try {
                // The inner await waits for the provider's preparation and the outer one for the
                // token. Tasks.await throws when called on the main thread.
                token = Tasks.await(Tasks.await(tokenProvider).request(tokenRequest(requestHash))).token();
            } catch (Exception e) {
                // Every failure, including an interrupted wait, turns into one unchecked exception
                // for the calling task.
                throw new IllegalStateException("No integrity token", e);
            }
            // Kept per hash, so each request hash gets and reuses its own token.
            tokens.put(requestHash, token);
        }
        return token;
    }

    /**
     * Asks for a token once; when the request fails, the user is asked whether to close the app.
     * Yes and No go to the callback.
     */
    public void requestIntegrityCheck(Activity activity, FirebaseAnalytics analytics, String requestHash, boolean cancelable, TokenCallback callback) {
        Task<StandardIntegrityManager.StandardIntegrityToken> request =
                tokenProvider.continueWithTask(provider -> provider.getResult().request(tokenRequest(requestHash)));
        // Tied to the activity, the listener is removed when the activity stops, so no dialog
        // opens on a stopped screen.
        request.addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                analytics.logEvent("integrity_check", null);
                return;
            }
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            analytics.logEvent("integrity_check", params);

            // With cancelable false the user must pick Yes or No. Back or an outside touch cannot
            // dismiss it.
            new AlertDialog.Builder(activity)
                    .setTitle(com.jaltelin.gay.R.string.integrityTitle)
                    .setMessage(com.jaltelin.gay.R.string.integrityMessage)
                    .setPositiveButton(com.jaltelin.gay.R.string.yes, (dialog, which) -> callback.onYesSelected())
                    .setNegativeButton(com.jaltelin.gay.R.string.no, (dialog, which) -> callback.onNoSelected())
                    .setCancelable(cancelable)
                    .show();
        });
    }
}
