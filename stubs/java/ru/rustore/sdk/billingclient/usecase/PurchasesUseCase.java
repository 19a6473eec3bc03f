// Stand-in for RuStore billing's purchases (ru.rustore.sdk:billingclient is not served here). It answers unpaid:
// it holds no purchases, and every purchase ends in PaymentResult.Failure.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.core.tasks.Task;

public class PurchasesUseCase {

    /** The store's error code for a payment that was not made. */
    public static final int ERROR_NOT_PAID = 40001;

    private final String consoleApplicationId;

    public PurchasesUseCase(String consoleApplicationId) {
        this.consoleApplicationId = consoleApplicationId;
    }

    public Task<List<Purchase>> getPurchases() {
        return Task.success(new ArrayList<>());
    }

    public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity, String developerPayload) {
        String purchaseId = consoleApplicationId + "-" + UUID.randomUUID();
        return Task.success(new PaymentResult.Failure(purchaseId, orderId, null, ERROR_NOT_PAID));
    }
}
