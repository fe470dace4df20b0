// Stand-in for the maker's one-time purchase client: every purchase flow is answered unpaid.
package billing;

import android.app.Activity;

public class BillingClientWrapper {
    private final PurchaseListener listener;

    public BillingClientWrapper(Activity activity, String userId, PurchaseListener listener) {
        this.listener = listener;
    }

    public SkuDetails querySku(String userId) {
        return BillingUtils.premium();
    }

    public void launchPurchaseFlow(Activity activity, String type, String userId) {
        BillingUtils.answerUnpaid(listener);
    }

    public void purchase(Activity activity, SkuDetails skuDetails) {
        BillingUtils.answerUnpaid(listener);
    }
}
