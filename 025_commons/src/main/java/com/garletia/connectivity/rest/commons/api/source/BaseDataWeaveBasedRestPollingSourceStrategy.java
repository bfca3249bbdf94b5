/*
 * Implements the polling strategy by evaluating three configured DataWeave expressions through the
 * given ExpressionLanguage: one selects the items from a response, one computes each item's
 * watermark, and one its identity. The constructor stores the settings and then validates them, so
 * no instance exists with a blank expression or binding name, a null language or type, or an
 * expression the language rejects. Every evaluation gets its own binding context exposing the
 * response as payload and the previous watermark as watermark. The per-item expressions also see
 * the item under the configured binding name. Subclasses supply only the item attributes.
 */
package com.garletia.connectivity.rest.commons.api.source;

import com.garletia.connectivity.rest.commons.api.error.SourceStartingException;
import com.garletia.connectivity.rest.commons.internal.util.SplitPayloadUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.api.util.StringUtils;
import org.mule.runtime.extension.api.runtime.source.PollContext;

/**
 * Base class for pollable sources based on DataWeave expressions. It holds multiple configurable properties
 * that allow to specify how the source shall interact with the Watermark variable and the items contained in it.
 *
 * @param <S> the type of the Watermark variable
 */
public abstract class BaseDataWeaveBasedRestPollingSourceStrategy<S extends Serializable, A> implements RestPollingSourceStrategy<S,A> {

    protected final String watermarkExpression;
    protected final String identityExpression;
    protected final String itemsExpression;
    /**
     * Name under which the current item is bound for the watermark and identity expressions; it is
     * checked only for blankness, not validated as an expression.
     */
    protected final String itemBinding;
    private final ExpressionLanguage expressionLanguage;
    /**
     * Used to build the DataType both for the watermark expression's result and for the watermark
     * binding.
     */
    private final Class<S> watermarkDataType;

    public BaseDataWeaveBasedRestPollingSourceStrategy(String itemsExpression,
                                                       String identityExpression,
                                                       String watermarkExpression,
                                                   String itemBinding,
                                                   ExpressionLanguage expressionLanguage,
                                                   Class<S> watermarkDataType) throws SourceStartingException {
        this.watermarkExpression = watermarkExpression;
        this.identityExpression = identityExpression;
        this.itemsExpression = itemsExpression;
        this.itemBinding = itemBinding;
        this.expressionLanguage = expressionLanguage;
        this.watermarkDataType = watermarkDataType;
        // Validation runs after every field is assigned because it reads them; any failure makes
        // the constructor throw.
        validateExpressionsAndArguments();
    }

    /**
     * Null or blank arguments fail through Preconditions.checkArgument before any expression is
     * checked. An expression the language rejects raises SourceStartingException.
     */
    private void validateExpressionsAndArguments() throws SourceStartingException {
        Preconditions.checkArgument(!StringUtils.isBlank(watermarkExpression),"watermarkExpression must not be null or blank");
        Preconditions.checkArgument(!StringUtils.isBlank(itemsExpression),"itemsExpression must not be null or blank");
        Preconditions.checkArgument(!StringUtils.isBlank(identityExpression),"identityExpression must not be null or blank");
        Preconditions.checkArgument(!StringUtils.isBlank(itemBinding),"itemBinding expression must not be null or blank, suggested expression: 'item'");
        Preconditions.checkArgument(!Objects.isNull(expressionLanguage), "expressionLanguage must not be null");
        Preconditions.checkArgument(!Objects.isNull(watermarkDataType), "watermarkDataType must not be null");
        validateExpression(watermarkExpression);
        validateExpression(identityExpression);
        validateExpression(itemsExpression);
    }

    /**
     * The language checks the expression without evaluating it; only the expression text, not the
     * validation errors, goes into the message.
     */
    private void validateExpression(String expression) throws SourceStartingException {
        ValidationResult validationResult = expressionLanguage.validate(expression);
        if (!validationResult.isSuccess()) {
            throw new SourceStartingException(String.format("Expression is not valid: %s", expression));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public S getItemWatermark(Optional<S> lastWatermark, TypedValue<String> payload, TypedValue<String> item) {
        // The result is requested in the watermark type and then unchecked-cast to S, so a
        // mismatch between the class and S surfaces only where the value is used.
        return (S) expressionLanguage.evaluate(watermarkExpression, DataType.fromType(watermarkDataType),getDefaultBindingContextBuilder(payload, lastWatermark,
                Optional.of(item))).getValue();
    }

    @Override
    public String getItemIdentity(Optional<S> lastWatermark, TypedValue<String> payload, TypedValue<String> item) {
        // Sees the same payload, watermark and item bindings as the watermark expression, but its
        // result is requested as a String.
        return (String) expressionLanguage.evaluate(identityExpression, DataType.STRING, getDefaultBindingContextBuilder(payload, lastWatermark,
                Optional.of(item))).getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TypedValue<String>> extractItems(Optional<S> lastWatermark, TypedValue<String> fullResponse, int statusCode, String reasonPhrase, MultiMap<String, String> headers) {
        // Evaluated without an item binding, and the result is requested in the response's own
        // data type, so a JSON body yields JSON. SplitPayloadUtils then iterates its elements.
        // Each element is stored as a String from toString with the element's data type, so items
        // can be re-read many times.
        TypedValue<String> items = expressionLanguage.evaluate(itemsExpression, fullResponse.getDataType(), getDefaultBindingContextBuilder(fullResponse, lastWatermark, Optional.empty()));
        List<TypedValue<String>> splitList = new ArrayList<>();
        SplitPayloadUtils.split(expressionLanguage, items).forEachRemaining(it -> splitList.add(new TypedValue(it.getValue().toString(),it.getDataType())));
        return splitList;
    }

    @Override
    public Function<PollContext<InputStream, A>, Optional<S>> getLastWatermark() {
        // Returns whatever watermark the poll context holds; this is an empty Optional when none
        // is stored.
        return pollContext -> pollContext.getWatermark();
    }

    /**
     * An absent watermark is still bound, with a null value, so expressions can refer to watermark
     * even before one exists.
     */
    private BindingContext getDefaultBindingContextBuilder(TypedValue<?> payload, Optional<S> lastWatermark, Optional<TypedValue<String>> item) {
        BindingContext.Builder builder = BindingContext.builder()
                .addBinding("payload", payload)
                .addBinding("watermark", new TypedValue(lastWatermark.orElse(null), DataType.fromType(watermarkDataType)));
        if (item.isPresent()) {
            builder.addBinding(itemBinding, item.get());
        }
        return builder.build();
    }

}
