/*
 * Checks string types that carry Template metadata. Every {{placeholder}} in the template text
 * must match the name of a property on the enclosing object type. Strings whose parent is absent
 * or not an object are not checked.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

public class TemplateRule extends Rule<StringType> {
  public TemplateRule() {
    super(StringType.class);
  }

  @Override
  public boolean appliesTo(Validatable<StringType> validatable) {
    return super.appliesTo(validatable) && Arrays.stream(validatable.getElement().getTypeMetadata())
            .anyMatch(m -> MetadataKey.TEMPLATE.getKey().equals(m.getName()));
  }

  @Override
  protected void validate(Validatable<StringType> validatable, ValidationContext ctx) {
    var type = validatable.getElement();
    if (validatable.getParent() != null && validatable.getParent().getElement() instanceof ObjectType parentObjectType) {
      // The template is read without a presence check because appliesTo has already required
      // Template metadata on this type.
      var template = MetadataUtils.getTemplate(type).get();

      var placeholders = extractPlaceholders(template);
      for (String placeHolder : placeholders) {
        // Each occurrence is checked separately, so a missing placeholder used twice produces two
        // errors.
        if (Arrays.stream(parentObjectType.getProperties()).noneMatch(p -> placeHolder.equals(p.getKeyName()))) {
          ctx.addError(validatable.getLocation(),
                  "Field for placeholder: '" + placeHolder + "' not found in Object", "InvalidFlowType");
        }
      }
    }
  }

  private List<String> extractPlaceholders(String input) {
    List<String> result = new ArrayList<>();
    // The lazy group stops at the first closing braces, so "Hi {{first}} {{last}}" yields first
    // and last. Captured text is not trimmed, so {{ first }} looks for a property whose name
    // includes the spaces.
    Pattern pattern = Pattern.compile("\\{\\{(.*?)}}");
    Matcher matcher = pattern.matcher(input);

    while (matcher.find()) {
      result.add(matcher.group(1));  // Group 1 is the content inside "{{...}}"
    }

    return result;
  }
}
