/*
 * Concrete DataWeave-driven polling strategy whose attribute type is Void, so items, watermarks
 * and identities come entirely from the base class's expressions and no item carries attributes.
 */
package com.garletia.connectivity.rest.commons.api.source;

import com.garletia.connectivity.rest.commons.api.error.SourceStartingException;

import java.io.Serializable;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;

/**
 * Extension of the {@link BaseDataWeaveBasedRestPollingSourceStrategy} strategy that doesn't provide any additional logic.
 *
 * @param <S> the type of the Watermark variable
 */
public class DataWeaveBasedRestPollingSourceStrategy<S extends Serializable> extends
        BaseDataWeaveBasedRestPollingSourceStrategy<S, Void> {

    public DataWeaveBasedRestPollingSourceStrategy(String itemsExpression, String identityExpression,
                                                   String watermarkExpression,
                                                   String itemBinding, ExpressionLanguage expressionLanguage,
                                                   Class<S> watermarkDataType) throws SourceStartingException {
        super(itemsExpression, identityExpression, watermarkExpression, itemBinding, expressionLanguage, watermarkDataType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void getItemAttributes(int statusCode, String reasonPhrase, MultiMap headers, TypedValue item) {
        // Returns null for every item, so each polled result is built with null attributes.
        return null;
    }

}
