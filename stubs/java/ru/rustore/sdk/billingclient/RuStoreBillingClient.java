// Stand-in for RuStore billing's client (ru.rustore.sdk:billingclient is not served here): unpaid.
package ru.rustore.sdk.billingclient;

import android.content.Intent;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public final class RuStoreBillingClient {

    private final ProductsUseCase products = new ProductsUseCase();
    private final PurchasesUseCase purchases;

    RuStoreBillingClient(String consoleApplicationId) {
        purchases = new PurchasesUseCase(consoleApplicationId);
    }

    public ProductsUseCase getProducts() {
        return products;
    }

    public PurchasesUseCase getPurchases() {
        return purchases;
    }

    /** Payment results return through the deep link; no payment is ever pending here. */
    public void onNewIntent(Intent intent) {}
}
