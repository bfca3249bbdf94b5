package com.garletia.connectivity.flow.internal.servicemodel.model;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Each test pins the exact compact JSON that toString() returns, including key order (isPaginated
 * before isQueryBuilder) and the lack of spaces.
 */
public class BindingsModelTest {

  /**
   * "Empty" here means both flags set to false; the serialized output still carries both keys
   * rather than omitting them.
   */
  @Test
  @DisplayName("GIVEN empty binding WHEN call toString() THEN returns false in its values")
  public void testBindingEmpty() {
    // Given (en español Dado)
    BindingsModel bindingsModel = BindingsModel.builder()
        .paginated(false)
        .queryBuilder(false)
        .build();
    // When (en español Cuando)
    // Then (en español Entonces)
    Assertions.assertEquals("{\"isPaginated\":false,\"isQueryBuilder\":false}", bindingsModel.toString());
  }

  @Test
  @DisplayName("GIVEN binding with pagination WHEN call toString() THEN returns pagination = true")
  public void testBindingPaginationTrue() {
    // Given (en español Dado)
    BindingsModel bindingsModel = BindingsModel.builder()
        .paginated(true)
        .queryBuilder(false)
        .build();
    // When (en español Cuando)
    // Then (en español Entonces)
    Assertions.assertEquals("{\"isPaginated\":true,\"isQueryBuilder\":false}", bindingsModel.toString());
  }

  @Test
  @DisplayName("GIVEN binding with query builder WHEN call toString() THEN returns query builder = true")
  public void testBindingQueryBuilderTrue() {
    // Given (en español Dado)
    BindingsModel bindingsModel = BindingsModel.builder()
        .paginated(false)
        .queryBuilder(true)
        .build();
    // When (en español Cuando)
    // Then (en español Entonces)
    Assertions.assertEquals("{\"isPaginated\":false,\"isQueryBuilder\":true}", bindingsModel.toString());
  }

}
