// Stands for Play Billing (com.android.billingclient:billing 8.x): the Play Store is not on this
// machine. Only the classes and members the app calls, with the real names. It answers product
// queries for the products asked for (the app asks for the IAP identifiers it fetched) with stand-in
// prices, and every purchase unpaid: a purchase flow ends USER_CANCELED and nothing is owned, so a
// restore finds nothing. Only a test may set paidForTests, and then a purchase flow completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The client to the store: connection, product and purchase queries, purchase flow, acknowledgement. */
public class BillingClient {
    /**
     * Tests only (the app never sets it): true makes a purchase flow complete, paid, and the
     * purchase owned, so a later purchase query finds it.
     */
    public static volatile boolean paidForTests = false;

    /** The purchases made while paidForTests was set. */
    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    /** Tests only: forgets the purchases made while paidForTests was set. */
    public static void resetForTests() {
        paidForTests = false;
        OWNED.clear();
    }

    public boolean isReady() { return ready; }

    /**
     * Ready at once and always answering OK, where Play Billing binds to the Play Store service
     * and can report a failed setup or a later disconnection.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() { ready = false; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(standInDetails(product.getProductId(), product.getProductType()));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (params.getProductType().equals(typeOf(purchase))) owned.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /** Opens the (absent) purchase screen; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list.isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        // Only the first product is bought, and neither its offer token nor the activity is used,
        // where Play Billing shows its purchase screen over that activity.
        ProductDetails product = list.get(0).getProductDetails();
        if (!paidForTests) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "no store here: the purchase was not paid"), null));
        } else {
            Purchase purchase = paidPurchase(product);
            OWNED.add(purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Answers OK even when no owned purchase has the token, where Play Billing reports an error
     * for a purchase it does not know.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (OWNED) {
            for (int i = 0; i < OWNED.size(); i++) {
                Purchase purchase = OWNED.get(i);
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    OWNED.set(i, withJson(purchase, "acknowledged", true));
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** Stand-in prices in USD: a year 59.99, a week 2.99, any other subscription a month at 9.99, a one-time product 29.99. */
    private static ProductDetails standInDetails(String productId, String productType) {
        String id = productId.toLowerCase(Locale.US);
        if (ProductType.SUBS.equals(productType)) {
            String period = id.contains("year") || id.contains("annual") ? "P1Y" : id.contains("week") ? "P1W" : "P1M";
            long micros = "P1Y".equals(period) ? 59_990_000L : "P1W".equals(period) ? 2_990_000L : 9_990_000L;
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(
                    format(micros), micros, "USD", period, 0, 1 /* INFINITE_RECURRING */);
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                    "offer-" + productId, new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, productId, productId, null,
                    Collections.singletonList(offer));
        }
        long micros = 29_990_000L;
        return new ProductDetails(productId, productType, productId, productId,
                new ProductDetails.OneTimePurchaseOfferDetails(format(micros), micros, "USD"), null);
    }

    private static String format(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    private Purchase paidPurchase(ProductDetails product) {
        long now = System.currentTimeMillis();
        try {
            // The order ID is made up from a running count, and the purchase gets an empty
            // signature, where Play Billing's purchases come signed by the store.
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + (OWNED.size() + 1))
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(product.getProductId()))
                    .put("productType", product.getProductType())
                    .put("purchaseTime", now)
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + product.getProductId() + "-" + now)
                    .put("autoRenewing", ProductType.SUBS.equals(product.getProductType()))
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("productType");
        } catch (JSONException e) {
            return "";
        }
    }

    private static Purchase withJson(Purchase purchase, String key, boolean value) {
        try {
            return new Purchase(new JSONObject(purchase.getOriginalJson()).put(key, value).toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        /**
         * The params are ignored, where Play Billing uses them to turn on the delivery of pending
         * purchases.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * Builds even when no listener was set, where Play Billing's build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    /** Product types, as the store names them. */
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    /** The store's response codes. */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }
}
