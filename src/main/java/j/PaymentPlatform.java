package j;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;

/**
 * A store that sells the game's products. A purchase ends in its PaymentCallback, which runs on
 * the callback's executor once complete() is called; a restore hands each owned purchase to the
 * consumer that its RestoreCallback finds for it.
 */
public interface PaymentPlatform {

    void purchase(String productId, PaymentCallback callback);

    void restorePurchases(RestoreCallback callback);

    /**
     * The step at which a purchase failed.
     */
    enum PaymentStep {
        StepPlatform,
        StepConsume,
        StepVerify
    }

    /**
     * The outcome of one purchase: success, the id of the purchase that was made and, on failure,
     * the step that failed. execute() runs once complete() has scheduled it.
     */
    abstract class PaymentCallback extends ExecutorTask {
        public boolean success;
        public String productId;
        public PaymentStep error;

        public PaymentCallback(TaskExecutor executor) {
            super(executor);
        }

        public void complete() {
            schedule();
        }
    }

    interface RestoreCallback {
        /**
         * Returns the task that grants an owned product, or null when nothing here grants it.
         */
        ExecutorTask findConsumer(String productId, String orderId);
    }
}
