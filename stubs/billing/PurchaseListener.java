// Stand-in for the maker's billing wrapper: what the store answers.
package billing;

import java.util.List;

public interface PurchaseListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

    void onPurchaseHistoryResponse(List<Purchase> purchaseHistory);

    void onSkuQueryResponse(List<SkuDetails> skuDetails);
}
