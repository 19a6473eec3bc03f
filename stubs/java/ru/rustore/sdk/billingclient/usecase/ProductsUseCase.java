// Stand-in for RuStore billing's products (ru.rustore.sdk:billingclient is not served here): every product asked
// for is offered, by its id.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;

public class ProductsUseCase {
    public Task<List<String>> getProducts(List<String> productIds) {
        return Task.success(new ArrayList<>(productIds));
    }
}
