/*
 * Per-item rules of a trigger extraction: an expression for the item's watermark value and one for
 * its identity, both read from the graph.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Item;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TriggerItem")
public class TriggerItem extends Item {

    private final Expression watermark;
    private final Expression identity;

    /**
     * Both expressions are mapped from properties that are not marked optional.
     */
    public TriggerItem(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#watermark") Expression watermark,
                       @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#identity") Expression identity) {
        this.watermark = watermark;
        this.identity = identity;
    }

    public Expression getWatermark() {
        return watermark;
    }

    public Expression getIdentity() {
        return identity;
    }
}
