// Stand-in for RuStore billing's purchase (ru.rustore.sdk:billingclient is not served here).
package ru.rustore.sdk.billingclient.model.purchase;

import java.util.Date;

/**
 * Only seven fields here; RuStore's Purchase also carries amount, currency and quantity, among
 * others.
 */
public final class Purchase {

    public enum ProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION }

    public enum PurchaseState { CREATED, INVOICE_CREATED, CONFIRMED, PAID, CANCELLED, CONSUMED, CLOSED, PAUSED, TERMINATED }

    private final String purchaseId, productId, orderId, invoiceId;
    private final ProductType productType;
    private final PurchaseState purchaseState;
    private final Date purchaseTime;

    public Purchase(String purchaseId, String productId, String orderId, String invoiceId,
                    ProductType productType, PurchaseState purchaseState, Date purchaseTime) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.orderId = orderId;
        this.invoiceId = invoiceId;
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseId() { return purchaseId; }

    public String getProductId() { return productId; }

    public String getOrderId() { return orderId; }

    public String getInvoiceId() { return invoiceId; }

    public ProductType getProductType() { return productType; }

    public PurchaseState getPurchaseState() { return purchaseState; }

    public Date getPurchaseTime() { return purchaseTime; }
}
