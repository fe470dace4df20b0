// Stand-in for the maker's billing wrapper (no store here): nothing is ever bought, every flow ends unpaid.
package billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Records no purchases: hasValidPurchase is always false, every flow answers USER_CANCELED on the
 * main looper, and history comes back empty.
 */
public class BillingUtils {
    static final int USER_CANCELED = 1;

    // The one product this store offers
    static SkuDetails premium() {
        return new SkuDetails("premium", "€2.99");
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("billing_stub", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    public static boolean hasValidPurchase(Context context, String userId) {
        return false;
    }

    static void answerUnpaid(PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(USER_CANCELED, null));
    }

    static void answerHistory(PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseHistoryResponse(new ArrayList<>()));
    }
}
