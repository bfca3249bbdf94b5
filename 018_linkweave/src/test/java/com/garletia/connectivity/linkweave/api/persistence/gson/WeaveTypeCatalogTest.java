/*
 * Serializes a map of varied types with Gson through the catalog adapter, writes the collected
 * catalog as text and reads it back. It checks that each id gives back a type equal to the
 * original, that equal types share one id, and that unreadable declarations are reported or
 * rejected.
 */
package com.garletia.connectivity.linkweave.api.persistence.gson;

import static com.garletia.connectivity.linkweave.Types.array;
import static com.garletia.connectivity.linkweave.Types.field;
import static com.garletia.connectivity.linkweave.Types.intersection;
import static com.garletia.connectivity.linkweave.Types.number;
import static com.garletia.connectivity.linkweave.Types.object;
import static com.garletia.connectivity.linkweave.Types.optionalField;
import static com.garletia.connectivity.linkweave.Types.reference;
import static com.garletia.connectivity.linkweave.Types.string;
import static com.garletia.connectivity.linkweave.Types.union;
import static com.garletia.connectivity.linkweave.Types.withMetadata;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * Types written through the catalog collector, as the model serializers write them, and read
 * back from the catalog text.
 */
class WeaveTypeCatalogTest {

  @Test
  void writesCollectedTypesAndReadsThemBackEqual() {
    // The one-element array lets the reference supplier reach an object that refers back to the
    // reference itself.
    WeaveType[] node = new WeaveType[1];
    WeaveType recursive = new org.mule.weave.v2.ts.SimpleReferenceType(NameIdentifier.fromFQN("Node"), Option.empty(), () -> node[0]);
    node[0] = object(field("value", string()), optionalField("next", recursive));
    Map<String, DWType> fields = new LinkedHashMap<>();
    // The key with a space and the label metadata test how names and metadata are written in the
    // catalog text.
    fields.put("account", withMetadata(object(field("id", string()), field("my key", number())), "label", "Account"));
    // A literal with spaces and quotes, a plain String and Null in one union, to test quoting in
    // the written text.
    fields.put("status", union(new org.mule.weave.v2.ts.StringType(Option.apply("open \"now\"")), string(), new org.mule.weave.v2.ts.NullType()));
    fields.put("items", array(reference("Item", object(field("sku", string())))));
    fields.put("merged", intersection(object(field("a", string())), object(field("b", number()))));
    fields.put("list", recursive);
    fields.put("executor", new FunctionType(JavaConverters.asScalaBuffer(List.of(new FunctionTypeParameter("input", string(), false),
                                                                                  new FunctionTypeParameter("page", number(), true))),
                                            union(string(), number())));
    // Equal to "account" but a separate instance, so the shared id comes from equality, not
    // identity.
    fields.put("sameAccount", withMetadata(object(field("id", string()), field("my key", number())), "label", "Account"));

    WeaveTypeCatalogCollector collector = new WeaveTypeCatalogCollector();
    // A type hierarchy adapter also catches every DWType subclass, so each value in the map is
    // written as its id.
    Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(DWType.class, new WeaveTypeCatalogTypeAdapter(collector)).create();
    // Reading the JSON back as a plain Map gives each field name mapped to its id string.
    Map<?, ?> ids = gson.fromJson(gson.toJson(fields), Map.class);
    assertEquals(ids.get("account"), ids.get("sameAccount"));

    // The catalog has to be written after toJson, since the collector fills up only while
    // serializing.
    String text = DefaultDWTypeCatalog.loader().withTypes(collector.getCatalog()).build().write();
    System.out.print(text);
    DWTypeCatalog read = DefaultDWTypeCatalog.loader().fromCatalog(text);
    // Every type read from the text must equal the original under its id; the field name labels a
    // failing case.
    fields.forEach((name, type) -> assertEquals(type, read.getType((String) ids.get(name)).orElseThrow(), name));
    DWType list = read.getType((String) ids.get("list")).orElseThrow();
    // The recursive type comes back as a reference that still resolves to its own structure.
    assertInstanceOf(SimpleReferenceType.class, list);
    assertEquals("{value: String, next?: Node}", ((SimpleReferenceType) list).resolveType().toString());
  }

  @Test
  void reportsDeclarationsItCannotRead() {
    List<String> errors = new java.util.ArrayList<>();
    // The error handler collects problems instead of failing, so readable declarations are still
    // loaded.
    DWTypeCatalog read = DefaultDWTypeCatalog.loader().withErrorHandler(errors::addAll)
        .fromCatalog("%dw 2.9\ntype Good = {a: String}\ntype Bad = {a: }\n");
    // Only the Bad declaration is reported, and Good is still available.
    assertEquals(1, errors.size(), errors.toString());
    assertEquals("{a: String}", read.getType("Good").orElseThrow().toString());
    // With no error handler, a declaration with no type name makes the read throw.
    assertThrows(IllegalArgumentException.class, () -> DefaultDWTypeCatalog.loader().fromCatalog("type = String"));
  }
}
