/*
 * A Hamcrest matcher for one object property. It checks the key name, the class of the value type
 * after resolving a reference, and whether the key is required, so a field typed by a named
 * reference matches the class of the type it names.
 */
package com.garletia.connectivity.linkweave.api.model.matchers;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Matches a property of an object type by name, value type (references resolved) and whether it
 * is required.
 */
public class ObjectFieldMatcher extends TypeSafeMatcher<KeyValuePairType> {

  private final String name;
  private final Class<? extends DWType> valueType;
  private final boolean required;

  private ObjectFieldMatcher(String name, Class<? extends DWType> valueType, boolean required) {
    this.name = name;
    this.valueType = valueType;
    this.required = required;
  }

  public static Matcher<KeyValuePairType> fieldLike(String name, Class<? extends DWType> valueType, boolean required) {
    return new ObjectFieldMatcher(name, valueType, required);
  }

  @Override
  protected boolean matchesSafely(KeyValuePairType field) {
    // required is compared with the negation of isOptionalKey; a required matcher passes only for
    // a non-optional key.
    return name.equals(field.getKeyName()) && valueType.isInstance(TypeUtils.resolveReferenceType(field.getValue()))
        && required == !field.isOptionalKey();
  }

  @Override
  public void describeTo(Description description) {
    // For example "required field 'id' of StringType" appears when a match fails.
    description.appendText((required ? "required" : "optional") + " field '" + name + "' of " + valueType.getSimpleName());
  }
}
