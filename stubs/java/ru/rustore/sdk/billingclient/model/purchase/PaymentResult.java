// Stand-in for RuStore billing's payment result (ru.rustore.sdk:billingclient is not served here).
package ru.rustore.sdk.billingclient.model.purchase;

/**
 * Only Success and Failure exist in this stub; RuStore's result also has a Cancelled outcome and
 * carries more fields.
 */
public abstract class PaymentResult {

    private final String purchaseId;
    private final String orderId;
    private final String invoiceId;

    PaymentResult(String purchaseId, String orderId, String invoiceId) {
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.invoiceId = invoiceId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public static final class Success extends PaymentResult {
        public Success(String purchaseId, String orderId, String invoiceId) {
            super(purchaseId, orderId, invoiceId);
        }
    }

    public static final class Failure extends PaymentResult {

        private final Integer errorCode;

        public Failure(String purchaseId, String orderId, String invoiceId, Integer errorCode) {
            super(purchaseId, orderId, invoiceId);
            this.errorCode = errorCode;
        }

        public Integer getErrorCode() {
            return errorCode;
        }
    }
}
