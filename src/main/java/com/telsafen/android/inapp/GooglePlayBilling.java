/*
 * Connects to Google Play Billing, looks up one in-app product and tells the game activity whether
 * it has been bought. The constructor opens the connection. Once setup succeeds, the activity
 * receives this object, the product details are fetched into a shared list and the owned purchases
 * are queried. Results from both that query and the purchase flow go through one check. It
 * acknowledges a bought premium item and calls setPremium, or else calls noPurchases. buyPremium
 * builds its purchase flow only from the stored details, so those must have arrived before it is
 * called.
 */
package com.telsafen.android.inapp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telsafen.android.solitairesgms.R;
import com.telsafen.android.ui.GameActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class GooglePlayBilling implements Billing, BillingClientStateListener, ProductDetailsResponseListener,
        PurchasesUpdatedListener, PurchasesResponseListener {
    /**
     * Receives the setup and purchase results, and also hosts the purchase screens.
     */
    private final GameActivity activity;
    private final String PREMIUM_SKU_ID;
    private final BillingClient billingClient;
    /**
     * Filled only by successful product detail responses and read by buyPremium when it builds the
     * purchase flow.
     */
    private final Vector<ProductDetails> productDetails = new Vector<>();


    public GooglePlayBilling(GameActivity activity,String skuID) {
        this.activity = activity;
        PREMIUM_SKU_ID = skuID;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // startConnection reports back through onBillingSetupFinished or
        // onBillingServiceDisconnected on this object, so nothing is returned here.
        new Thread(() -> billingClient.startConnection(this)).start();
    }

    public GameActivity getActivity() {
        return activity;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            activity.onBillingSetupFail();
        } else {
            activity.onBillingCreated(this);
            // Both queries are asynchronous and answer through onProductDetailsResponse and
            // onQueryPurchasesResponse. They are started only after a successful setup, once the
            // client is connected.
            querySkuDetails();
            queryPurchases();
        }
    }

    /**
     * Asks for the details of the premium product alone, as a one-time in-app item; the reply goes
     * to onProductDetailsResponse.
     */
    private void querySkuDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PREMIUM_SKU_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect is tried here; the activity decides how to react.
        activity.onBillingDisconnected();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,  @Nullable List<Purchase> purchases) {
        // A failed or cancelled purchase flow, or a null list, changes nothing; only a successful
        // update is checked.
        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            checkPurchases(purchases);
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // On failure nothing is stored, so a later buyPremium has no details to offer.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            productDetails.addAll(list);
    }

    /**
     * Scans for the first purchase that contains the premium product and is in the purchased
     * state. For example, a list holding only a pending premium purchase matches no case, so the
     * loop ends and noPurchases is called.
     */
    private void checkPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            for (String product : purchase.getProducts()) {
                if (PREMIUM_SKU_ID.equals(product)) {
                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PURCHASED:
                            // Acknowledgement runs in the background, and setPremium below does
                            // not wait for it.
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    billingResult -> {
                                    });
                            }
                            // The text for the activity joins the order id and the purchase date
                            // with a <br> tag. The date uses the default locale's date style, and
                            // getPurchaseTime gives milliseconds since the epoch, which is what
                            // Date takes.
                            activity.setPremium(activity.getString(R.string.order_id) + ": " + purchase.getOrderId() + "<br>" +
                                    activity.getString(R.string.purchase_time) + ": " + DateFormat.getDateInstance().format(new Date(purchase.getPurchaseTime())));
                            // Returning here skips noPurchases, so a single matching purchase is
                            // enough.
                            return;
                    }
                }
            }
        }

        activity.noPurchases();
    }

    @Override
    public void queryPurchases() {
        // Only one-time in-app products are queried; the answer goes to onQueryPurchasesResponse.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();

        billingClient.queryPurchasesAsync(params, this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            checkPurchases(list);
        }
    }

    @Override
    public void buyPremium() {
        // Any exception from building or launching the flow is printed and swallowed, so the
        // caller sees no error.
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // Each stored detail becomes one entry of the flow, without an offer token.
            for (ProductDetails detail: productDetails) {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(detail).build());
            }

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The offer token comes straight from the item here, while a subscription takes it from its
     * chosen offer.
     */
    public void buyOneTime(OneTimePurchase item) {
        launchBillingFlow(item.getDetails(), item.getOfferToken());
    }

    public void buySubscription(Subscription item) {
        launchBillingFlow(item.getDetails(), item.getOffer().getOfferToken());
    }

    /**
     * Buys one offer of a product; the result comes back in onPurchasesUpdated like buyPremium's.
     */
    private void launchBillingFlow(ProductDetails details, String offerToken) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details).setOfferToken(offerToken).build());
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList).build());
    }
}
