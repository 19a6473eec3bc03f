// Stand-in for RuStore billing (ru.rustore.sdk:billingclient is not served here). It answers unpaid: the
// client holds no purchases and a purchase never succeeds.
package ru.rustore.sdk.billingclient;

import android.content.Context;

import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider;

public final class RuStoreBillingClientFactory {

    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    private RuStoreBillingClientFactory() {}

    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       BillingClientThemeProvider themeProvider, Object externalPaymentLoggerFactory) {
        return new RuStoreBillingClient(consoleApplicationId);
    }
}
