package com.garletia.connectivity.rest.commons.internal.model.valueprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider.ValueProviderDefinitionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.standin.host.SelectorExpressionLanguage;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * A value provider's definition evaluated as a generated value provider evaluates it: the data, then the map
 * template over the extracted items, in the stand-in host's expression language.
 */
class ValueProviderResolverDefinitionTest {

  @Test
  void mapTemplateGivesEachItemsIdAndNameAsText() {
    ValueProviderResolverDefinition definition = new ValueProviderDefinitionBuilder()
        .script(script -> script.expression("#[{genres: [{id: 1, name: 'Fiction'}, {id: 'sf', name: 'Science fiction'}]}]"))
        .itemExtractionExpression("#[payload.genres]").itemValueExpression("#[item.id]").itemNameExpression("#[item.name]")
        .get();
    EvaluationContext context = new SimpleEvaluationContext();
    // The definition finds its expression language through this context property, so the property
    // is set before evaluate is called.
    context.defineProperty(EvaluationContext.PROPERTY_EXPRESSION_LANGUAGE, new SelectorExpressionLanguage());
    Object result = definition.evaluate(context);
    // The numeric id 1 comes back as the string "1", like the text id sf, and the items keep their
    // script order.
    assertEquals("[{\"id\":\"1\",\"name\":\"Fiction\"},{\"id\":\"sf\",\"name\":\"Science fiction\"}]",
                 ((TypedValue<?>) ((Result<?, ?>) result).getOutput()).getValue());
  }
}
