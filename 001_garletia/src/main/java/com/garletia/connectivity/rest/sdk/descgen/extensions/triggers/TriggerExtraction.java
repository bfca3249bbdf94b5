/*
 * Describes how a trigger pulls results out of a polling response: an expression selecting the
 * item collection, and per-item rules for the watermark and identity.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Extraction;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerExtraction")
public class TriggerExtraction extends Extraction {

    private final Expression items;
    private final TriggerItem item;

    /**
     * The items expression picks the collection; triggerItem then describes each element of it.
     */
    public TriggerExtraction(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#items") Expression items,
                             @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#triggerItem") TriggerItem triggerItem) {
        this.items = items;
        this.item = triggerItem;
    }

    public Expression getItems() {
        return items;
    }

    public TriggerItem getItem() {
        return item;
    }
}
