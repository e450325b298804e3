package app.integrity;

import com.jaltelin.gay.AnalyticsApplication;

import app.net.GetTodayAttachmentTask;
import app.net.TodaySuperlikeTask;

/**
 * The limits on what a user may send, each checked against the maximum from the remote config. A
 * listener hears true when the limit is reached. A count the service failed to give (-1) is under
 * every limit, so the action goes on and the service decides.
 */
public abstract class ThresholdChecks {
    public interface AttachmentLimitListener {
        void onResult(boolean blocked);
    }

    public interface SuperlikeLimitListener {
        void onResult(boolean blocked);
    }

    public interface MessageLimitListener {
        void onResult(boolean blocked);
    }

    /**
     * Images sent in chat today against the maximum number of attachments.
     */
    public static void checkAttachmentLimit(AttachmentLimitListener listener) {
        // The answer comes later, from the task's callback, not during this call. The user's imei
        // is the key the task sends.
        new GetTodayAttachmentTask(count -> listener.onResult(count >= AnalyticsApplication.getInstance().getMaxAttach()))
                .execute(AnalyticsApplication.getInstance().getImei());
    }

    /**
     * Superlikes given today against the maximum number of superlikes.
     */
    public static void checkSuperlikeLimit(SuperlikeLimitListener listener) {
        // With a maximum of 3, counts 0 to 2 pass and 3 blocks. A failed count of -1 passes.
        new TodaySuperlikeTask(count -> listener.onResult(count >= AnalyticsApplication.getInstance().getSuperlike()))
                .execute(AnalyticsApplication.getInstance().getImei());
    }

    /**
     * Chat messages sent, as AnalyticsApplication.onMessageSent counts them, against the maximum
     * number of messages.
     */
    public static void checkMessageLimit(MessageLimitListener listener) {
        // Answers at once, without the service, from the count kept in the app.
        listener.onResult(AnalyticsApplication.getInstance().getMessagesSent() >= AnalyticsApplication.getInstance().getMaxMessage());
    }
}
