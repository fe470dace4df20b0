// Stand-in for the maker's subscription client: no purchases on record, every flow is answered unpaid.
package billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class SubscriptionClient {
    private final PurchaseListener listener;

    public SubscriptionClient(Context context, List<String> userIds, PurchaseListener listener) {
        this.listener = listener;
    }

    // On connecting, and on each return, the store reports this user's (empty) purchase history
    public void startConnection() {
        BillingUtils.answerHistory(listener);
    }

    public void resume() {
        BillingUtils.answerHistory(listener);
    }

    public SkuDetails querySku(String userId) {
        return BillingUtils.premium();
    }

    public void purchaseSubscription(String userId) {
        BillingUtils.answerUnpaid(listener);
    }

    public void launchSubscriptionFlow(Activity activity, SkuDetails skuDetails) {
        BillingUtils.answerUnpaid(listener);
    }
}
