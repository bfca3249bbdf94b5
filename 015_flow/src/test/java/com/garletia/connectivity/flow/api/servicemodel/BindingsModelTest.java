/*
 * Checks the JSON text that BindingsModel produces: toString output for the flag combinations and
 * for a batch section, and serializeWithJsonPaths, which writes the correlation-key selectors as
 * Json-Path strings resolved against input and output types. Models are assembled through
 * BindingsModel.builder(). The expected strings are compared exactly, so they fix key names, key
 * order, and the absence of a "batch" key when no batch is set.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.flow.api.model.batch.correlation.FieldMapping;
import com.garletia.connectivity.flow.api.model.batch.correlation.IndexCorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.SinglePartitionStrategy;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;

public class BindingsModelTest {

  @Test
  @DisplayName("GIVEN empty binding WHEN call toString() THEN returns false in its values")
  public void testBindingEmpty() {
    // Both flags are written as isPaginated and isQueryBuilder even when they are false.
    BindingsModel bindingsModel = BindingsModel.builder().paginated(false)
        .queryBuilder(false)
        .build();
    Assertions.assertEquals("{\"isPaginated\":false,\"isQueryBuilder\":false}",
        bindingsModel.toString());

  }

  @Test
  @DisplayName("GIVEN binding with pagination WHEN call toString() THEN returns pagination = true")
  public void testBindingPaginationTrue() {
    BindingsModel bindingsModel = BindingsModel.builder().paginated(true)
        .queryBuilder(false)
        .build();
    Assertions.assertEquals("{\"isPaginated\":true,\"isQueryBuilder\":false}",
        bindingsModel.toString());

  }

  @Test
  @DisplayName(
      "GIVEN binding with query builder WHEN call toString() THEN returns query builder = true")
  public void testBindingQueryBuilderTrue() {
    BindingsModel bindingsModel = BindingsModel.builder().paginated(false)
        .queryBuilder(true)
        .build();
    Assertions.assertEquals("{\"isPaginated\":false,\"isQueryBuilder\":true}",
        bindingsModel.toString());

  }

  @Test
  @DisplayName(
      "GIVEN binding with batch WHEN call toString() THEN returns batch data")
  public void testBindingBatchExample() {
    // Total size 100 becomes totalBatchSize, the two empty lists of the single-partition strategy
    // appear as partitioning and collecting, and index correlation carries one field mapping from
    // input to result.
    BatchModel batch = new BatchModel(100, new SinglePartitionStrategy(List.of(), List.of()),
        new IndexCorrelationStrategy(List.of(
            new FieldMapping(new ObjectFieldSelector(false, "input"),
                new ObjectFieldSelector(false, "result"))

        ))
    );
    // Neither paginated nor queryBuilder is called here, yet the expected JSON still shows both as
    // false, so they default to false.
    BindingsModel bindingsModel = BindingsModel.builder().batch(batch)
        .build();
    // In plain toString the selectors render as slash paths ("/input", "/result"), and each
    // strategy is tagged through "by" as SINGLE or INDEX.
    String expected = "{\"isPaginated\":false,\"isQueryBuilder\":false,\"batch\":{\"totalBatchSize\":100,\"inputRecords\":{\"partitioning\":[],\"collecting\":[],\"by\":\"SINGLE\"},\"correlation\":{\"keys\":[{\"inputField\":\"/input\",\"outputField\":\"/result\"}],\"by\":\"INDEX\"}}}";
    Assertions.assertEquals(
        expected,
        bindingsModel.toString());

  }

  @Test
  @DisplayName(
      "GIVEN binding with batch WHEN call serializeWithJsonPaths() THEN serialize batch data "
          + "with Json-Path")
  public void testBindingBatchExampleWithContext() {
    // Input holds an array of objects and Output holds an array of strings; these give the array
    // cases that decide where "[*]" appears.
    DWTypeCatalog
        dwCatalog = DefaultDWTypeCatalog.loader().fromCatalog(
        "       %dw 2.9\n"
            + "        type Input = {\n"
            + "            parameter : Array<{ test : String}>\n"
            + "        }\n"
            + "        type Output = {\n"
            + "            result : Array<String>\n"
            + "        }\n");
    // The input selector walks parameter then test, so parameter, an array with test after it,
    // gets "[*]". The output selector ends at result, so "$.result" has no wildcard even though
    // result is Array<String>.
    BatchModel batch = new BatchModel(100, new SinglePartitionStrategy(List.of(), List.of()),
        new IndexCorrelationStrategy(List.of(
            new FieldMapping(
                new ObjectFieldSelector(false, "parameter", "test"),
                new ObjectFieldSelector(false, "result"))
        ))
    );
    BindingsModel bindingsModel = BindingsModel.builder().batch(batch)
        .build();
    String expected = "{\"isPaginated\":false,\"isQueryBuilder\":false,\"batch\":{\"totalBatchSize\":100,\"inputRecords\":{\"partitioning\":[],\"collecting\":[],\"by\":\"SINGLE\"},\"correlation\":{\"keys\":[{\"inputField\":\"$.parameter[*].test\",\"outputField\":\"$.result\"}],\"by\":\"INDEX\"}}}";
    // The first type resolves the inputField selectors and the second resolves the outputField
    // selectors. Apart from those two paths, the output matches the toString form, and get() fails
    // if a type name is missing from the catalog.
    Assertions.assertEquals(
        expected,
        bindingsModel.serializeWithJsonPaths(dwCatalog.getType("Input").get(),
            dwCatalog.getType("Output").get()));


  }


}
