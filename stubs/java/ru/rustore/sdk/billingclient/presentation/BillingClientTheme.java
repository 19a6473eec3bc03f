// Stand-in for RuStore billing's theme (ru.rustore.sdk:billingclient is not served here).
package ru.rustore.sdk.billingclient.presentation;

public enum BillingClientTheme {
    Dark
}
