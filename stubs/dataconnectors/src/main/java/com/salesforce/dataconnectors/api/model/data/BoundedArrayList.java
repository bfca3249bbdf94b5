/*
 * Stand-in for the data cloud connector host API:  one page of results. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.model.data;

import java.util.ArrayList;
import java.util.Collection;

public class BoundedArrayList<T> extends ArrayList<T> {

    public BoundedArrayList(Collection<? extends T> items) {
        super(items);
    }
}
