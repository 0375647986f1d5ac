/*
 * Maps keys to value providers and turns a collection of keys into their current values for one
 * Context; register returns this so a whole table can be built in one chained expression.
 */
package app.collector;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import provider.ValueProvider;

class ValueMap<T> {
    @NonNull
    private final Context context;

    @NonNull
    private final Map<T, ValueProvider> providers;

    ValueMap(@NonNull Context context) {
        this.context = context;
        this.providers = new HashMap<>();
    }

    @NonNull
    Map<T, Object> resolve(@NonNull Collection<T> keys) {
        Map<T, Object> result = new HashMap<>();
        for (T key : keys) {
            // Keys with no provider, or whose provider throws, are left out of the result; a
            // provider returning null still puts the key with a null value.
            ValueProvider provider = providers.get(key);
            if (provider == null) {
                continue;
            }

            try {
                result.put(key, provider.provide(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    ValueMap<T> register(@NonNull T key, @NonNull ValueProvider provider) {
        providers.put(key, provider);
        return this;
    }
}
