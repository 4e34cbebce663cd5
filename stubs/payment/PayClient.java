package payment;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * Stand-in for the payment SDK's entry point (Alipay, WeChat Pay). No payment app can run here, so
 * a payment answers "cancelled" (not paid) unless a test has called {@link #setTestOutcome} or
 * {@link #setTestPaid}. What the channel answers is never proof of payment: only the server says
 * whether an order was paid.
 */
public final class PayClient {
    /** What the payment app answers. */
    public enum Outcome { CANCEL, SUCCESS, FAILURE }

    private static volatile Outcome testOutcome = Outcome.CANCEL;
    private static volatile Consumer<String> provider;

    private PayClient() {
    }

    /** For tests only: what the next payments answer; null restores "cancelled". */
    public static void setTestOutcome(Outcome outcome) {
        testOutcome = outcome == null ? Outcome.CANCEL : outcome;
        provider = null;
    }

    /**
     * For tests only: the next payments succeed, and the payment provider reports each paid order
     * id to the server through notifyServer before the app hears back (as a provider notifies the
     * merchant's server).
     */
    public static void setTestPaid(Consumer<String> notifyServer) {
        testOutcome = Outcome.SUCCESS;
        provider = notifyServer;
    }

    static Outcome outcome() {
        return testOutcome;
    }

    /** Hands the order to the channel, which answers on the callback on the activity's thread. */
    public static <T> void pay(Channel<T> channel, Activity activity, T entity, PayCallback callback) {
        channel.pay(activity, entity, callback);
    }

    /** One payment channel. */
    public interface Channel<T> {
        void pay(Activity activity, T entity, PayCallback callback);
    }

    /** Answers the callback as the payment app would, after a check of the order the channel made. */
    public static void answerFor(Activity activity, String orderId, String orderError, PayCallback callback) {
        activity.runOnUiThread(() -> {
            if (orderError != null) {
                callback.onFailure(orderError);
                return;
            }
            switch (outcome()) {
                case SUCCESS:
                    if (provider != null) {
                        provider.accept(orderId);
                    }
                    callback.onSuccess();
                    break;
                case FAILURE:
                    callback.onFailure("payment failed");
                    break;
                default:
                    callback.onCancel();
                    break;
            }
        });
    }
}
