// Stand-in for RuStore billing's theme provider (ru.rustore.sdk:billingclient is not served here).
package ru.rustore.sdk.billingclient.provider;

import ru.rustore.sdk.billingclient.presentation.BillingClientTheme;

public interface BillingClientThemeProvider {
    BillingClientTheme provide();
}
