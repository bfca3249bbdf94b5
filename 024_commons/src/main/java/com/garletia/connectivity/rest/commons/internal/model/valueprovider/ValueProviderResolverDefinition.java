/*
 * Builds a two-step data expression that turns a value provider's raw data into a collection of
 * objects, each with a string id and a string name. The constructor assembles the sequence once
 * from a data expression and three DataWeave expression strings, and evaluate only delegates to it
 * with the caller's context. The second step is a generated map script. It comes from a template
 * whose placeholders are filled with cleaned versions of the extraction, value and name
 * expressions, and the name falls back to the value expression when it is blank.
 */
package com.garletia.connectivity.rest.commons.internal.model.valueprovider;

import com.garletia.connectivity.rest.commons.internal.model.builder.dataexpressions.SequenceCompositeDataExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.SequenceCompositeDataExpression;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDefinition;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

/**
 * An expression implementation to resolve a value provider's result. Such value
 * has to be consumed as a {@link java.util.Collection} of
 * tuples {@code { id: X, name: Y }}.
 */
public class ValueProviderResolverDefinition extends ResolverDefinition implements Evaluable {

  /**
   * Field names of each produced tuple; they match the keys written into the map template below.
   */
  public static final String ID_PROPERTY_KEY = "id";
  public static final String DISPLAY_NAME_PROPERTY_KEY = "name";

  private static final String EXTRACTION_EXPRESSION_PLACEHOLDER = "%{extraction-expression}";
  private static final String ID_EXPRESSION_PLACEHOLDER = "%{id-expression}";
  private static final String DISPLAY_NAME_EXPRESSION_PLACEHOLDER = "%{name-expression}";
  /**
   * The caller's id and name expressions run once per element and may refer to `item` and `index`.
   * For example, if cleaning leaves them unchanged, extraction "payload.items", value "item.key"
   * and a blank name give "(payload.items) map (item, index) -> { id: (item.key) as String, name:
   * (item.key) as String }".
   */
  private static final String MAP_EXPRESSION_TEMPLATE =
          "(" + EXTRACTION_EXPRESSION_PLACEHOLDER + ") map (item, index) -> {"
          + "    id: (" + ID_EXPRESSION_PLACEHOLDER + ") as String,"
          + "    name: (" + DISPLAY_NAME_EXPRESSION_PLACEHOLDER + ") as String"
          + " }";

  /**
   * Built once in the constructor and never reassigned, so every evaluation runs the same steps.
   */
  private final SequenceCompositeDataExpression sequence;

  public ValueProviderResolverDefinition(final DataExpression dataExpression,
                                         final String itemExtractionExpression,
                                         final String itemNameExpression,
                                         final String itemValueExpression) {
    this.sequence =
            buildSequence(dataExpression, itemExtractionExpression, itemNameExpression, itemValueExpression);
  }

  @Override
  public Object evaluate(final EvaluationContext evaluationContext) {
    return this.sequence.evaluate(evaluationContext);
  }

  private SequenceCompositeDataExpression buildSequence(final DataExpression dataExpression,
                                                        final String itemExtractionExpression,
                                                        final String itemNameExpression,
                                                        final String itemValueExpression) {
    final String mapExpression =
            buildMapExpression(itemExtractionExpression, itemNameExpression, itemValueExpression);
    // The first step wraps the given data expression as is; the second step is a script step
    // holding the generated map expression.
    return new SequenceCompositeDataExpressionBuilder()
        .step(step -> step.withDataExpression(dataExpression))
        // Actual map expression
        .step(step -> step
            .dataExpression(exp -> exp
                .script(script -> script.scriptExpression(dw -> dw.expression(mapExpression)))))
        .build();
  }

  private String buildMapExpression(final String itemExtractionExpression,
                                    final String itemNameExpression,
                                    final String itemValueExpression) {
    // Each placeholder is replaced by a cleaned expression. The id slot takes the value
    // expression, not the name expression.
    return MAP_EXPRESSION_TEMPLATE
        .replace(EXTRACTION_EXPRESSION_PLACEHOLDER,
                 DwUtils.getCleanExpression(itemExtractionExpression))
        .replace(ID_EXPRESSION_PLACEHOLDER,
                 DwUtils.getCleanExpression(itemValueExpression))
        .replace(DISPLAY_NAME_EXPRESSION_PLACEHOLDER,
                 this.getItemNameExpression(itemNameExpression, itemValueExpression));
  }

  private String getItemNameExpression(final String itemNameExpression, final String itemValueExpression) {
    final String cleanNameExpression = DwUtils.getCleanExpression(itemNameExpression);
    // The blank check runs on the cleaned text, so a name expression that cleans down to blank
    // also falls back to the value expression.
    if (RestSdkUtils.isNotBlank(cleanNameExpression)) {
      return cleanNameExpression;
    } else { // reuse Id value
      return DwUtils.getCleanExpression(itemValueExpression);
    }
  }
}
