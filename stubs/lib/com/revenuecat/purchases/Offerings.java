// Stand-in for RevenueCat Offerings: one offering, "default", which is the current one.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Map;

public class Offerings {
    private final Offering current = new Offering("default");

    public Offering getCurrent() {
        return current;
    }

    public Map<String, Offering> getAll() {
        return Collections.singletonMap("default", current);
    }
}
