/*
 * Turns a DataWeave object declaration into a DataCloudObjectModel builder. It loads the resolver
 * as an operation or a trigger, then walks the executor's declared return type down to the record
 * type that becomes the object's metadata. It then attaches optional dependency, content provider,
 * validation, container and connection settings. Rate limiter configurations found on resolvers
 * and content providers are loaded through the injected loader and also gathered in a map shared
 * by every object this instance configures. Named and default connections are picked from the list
 * given to setConnections.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TestConnectionLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.loader.impl.OperationLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TriggerLoaderImpl;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.salesforce.dataconnectors.api.model.metadata.ObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.AnyType;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BinaryType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NameType;
import org.mule.weave.v2.api.tooling.ts.QName;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

public class DataCloudObjectsLoader
    extends
    ModelLoader<DataCloudObjectModel, DataCloudObjectModel.Builder, DataWeaveObjectReference> {

  private final OperationLoaderImpl operationLoader;
  private final TriggerLoaderImpl triggerLoader;
  private final DataCloudRateLimiterConfigurationLoader rateLimiterConfigurationLoader;
  private final TestConnectionLoader testConnectionLoader;

  /**
   * Gathers every rate limiter configuration seen across all configured objects, keyed by id;
   * putAll lets a later configuration with the same id replace the earlier entry.
   */
  @Getter
  private Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
  /**
   * Starts empty, and configureBuilder picks each object's connection from it, so it must be
   * filled through setConnections before objects are configured.
   */
  private List<DataCloudConnectionModel> connections;

  public DataCloudObjectsLoader(OperationLoaderImpl operationLoader,
                                TriggerLoaderImpl triggerLoader,
                                DataCloudRateLimiterConfigurationLoader rateLimiterConfigurationLoader,
                                TestConnectionLoader testConnectionLoader) {
    this.operationLoader = operationLoader;
    this.triggerLoader = triggerLoader;
    this.rateLimiterConfigurationLoader = rateLimiterConfigurationLoader;
    this.testConnectionLoader = testConnectionLoader;
    rateLimitConfigurationModels = new HashMap<>();
    connections = new ArrayList<>();
  }

  /**
   * Stores the given list itself with no copy, so later changes to that list are seen by
   * configureBuilder.
   */
  public void setConnections(List<DataCloudConnectionModel> connections) {
    this.connections = connections;
  }

  @Override
  protected DataCloudObjectModel.Builder createBuilder() {
    return new DataCloudObjectModel.Builder();
  }

  @Override
  protected DataCloudObjectModel.Builder configureBuilder(DataCloudObjectModel.Builder builder,
                                                          DataWeaveObjectReference object,
                                                          @Nullable String name) {
    String objectName = object.requireProperty("name").asString();
    builder.withName(objectName);
    // Objects without a type default to the unstructured data object type.
    builder.withType(object.getProperty("type").map(DataWeaveReference::asString)
        .orElse(ObjectType.UNSTRUCTURED_DATA.getValue()));

    builder.withIsHidden(object.getProperty("isHidden")
        .map(DataWeaveReference::asBoolean)
        .orElse(false));

    builder.withCustomHandler(object.getProperty("customHandler")
        .map(DataWeaveReference::asString)
        .orElse(null));

    DataWeaveObjectReference resolverRef = object.requireObjectProperty("resolvedBy");

    ExecutableComponentModel<?> resolvedBy;
    DataWeaveReference<?> operationRef;

    // A resolver with its own executor is loaded as an operation; otherwise it is loaded as a
    // trigger whose executor sits under its operation property. operationRef keeps the executor so
    // its function type can be inspected below.
    if (resolverRef.getProperty("executor").isPresent()) {
      resolvedBy = operationLoader.loadModel(resolverRef, null);
      operationRef = resolverRef.requireProperty("executor");
    } else {
      resolvedBy = triggerLoader.loadModel(resolverRef, null);
      operationRef = resolverRef.requireObjectProperty("operation").requireProperty("executor");
    }
    builder.withResolvedBy(resolvedBy);

    // The executor must be a function whose resolved return type is a union, and the first union
    // variant is taken as the success case.
    validateTypeOf(operationRef.getType(), FunctionType.class, "executor");
    FunctionType operationType = (FunctionType) operationRef.getType();

    DWType resolvedReturnType = TypeUtils.resolveReferenceType(operationType.getReturnType());
    validateTypeOf(resolvedReturnType, UnionType.class, "operation return type");
    UnionType operationReturnType = (UnionType) resolvedReturnType;
    DWType[] operationReturnTypeVariants = operationReturnType.unionOf();
    DWType successType = TypeUtils.resolveReferenceType(operationReturnTypeVariants[0]);

    // A success type that is not already an object is simplified before the object check, so types
    // that reduce to an object are still accepted.
    if (!(successType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType)) {
      successType = WeaveTypeSimplifier.simplifyWeaveType(successType);
    }
    validateTypeOf(successType, org.mule.weave.v2.api.tooling.ts.ObjectType.class, "operation return type");
    org.mule.weave.v2.api.tooling.ts.ObjectType operationReturnTypeSuccessVariant =
        (org.mule.weave.v2.api.tooling.ts.ObjectType) successType;

    // The value of the success variant is taken from its second property
    KeyValuePairType[] successVariantProperties = operationReturnTypeSuccessVariant.getProperties();
    DWType successValueType =
        TypeUtils.resolveReferenceType(successVariantProperties[1].getValue());

    // When the success value is itself a union, only its first variant is kept, e.g. A | Null
    // becomes A.
    if (successValueType instanceof UnionType successUnionType) {
      successValueType = successUnionType.unionOf()[0];
    }
    DWType resolvedSuccessValueType = TypeUtils.resolveReferenceType(successValueType);

    if (!(resolvedSuccessValueType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType)) {
      resolvedSuccessValueType = WeaveTypeSimplifier.simplifyWeaveType(resolvedSuccessValueType);
    }
    validateTypeOf(resolvedSuccessValueType, org.mule.weave.v2.api.tooling.ts.ObjectType.class,
                   "operation return type");

    org.mule.weave.v2.api.tooling.ts.ObjectType resultType =
        (org.mule.weave.v2.api.tooling.ts.ObjectType) resolvedSuccessValueType;

    DWType objectMetadataType;
    // Paginated resolvers expose their records in an items array of the success value; the array's
    // element type becomes the metadata type, and a result without items fails.
    if (resolvedBy.isPaginated()) {
      KeyValuePairType pageItems =
          Stream.of(resultType.getProperties()).filter(p -> {
            KeyType key = (KeyType) p.getKey();
            NameType keyName = (NameType) key.getName();
            Optional<QName> maybeQName = keyName.getValue();
            return maybeQName.filter(qname -> "items".equals(qname.getName())).isPresent();
          })
              .findFirst().orElseThrow(() -> new IllegalStateException(
                  "Items field was not found in paginated response"));
      objectMetadataType = TypeUtils.resolveReferenceType(
          ((ArrayType) TypeUtils.resolveReferenceType(pageItems.getValue())).arrayOf());
    } else {
      // Non-paginated results are searched for a body field; without one, the whole result object
      // is used as the metadata type.
      Optional<KeyValuePairType> maybeHttpResultBody =
          Stream.of(resultType.getProperties()).filter(p -> {
            KeyType key = (KeyType) p.getKey();
            NameType keyName = (NameType) key.getName();
            Optional<QName> maybeQName = keyName.getValue();
            return maybeQName.filter(qname -> "body".equals(qname.getName())).isPresent();
          })
              .findFirst();
      if (maybeHttpResultBody.isPresent()) {
        DWType valueType = maybeHttpResultBody.get().getValue();
        objectMetadataType = TypeUtils.resolveReferenceType(valueType);
        // A body typed as Array<A> | B is unwrapped to A | B, and a plain Array<A> body to A, so
        // the metadata describes one record rather than a collection.
        if (objectMetadataType instanceof UnionType bodyUnionType) {
          objectMetadataType = unwrapUnionOfArrays(bodyUnionType);
        } else if (objectMetadataType instanceof ArrayType arrayType) {
          objectMetadataType = TypeUtils.resolveReferenceType(arrayType.arrayOf());
        }
      } else {
        objectMetadataType = TypeUtils.resolveReferenceType(resultType);
      }
    }
    // AnyType is rejected before simplification.
    if (objectMetadataType instanceof AnyType) {
      throw new IllegalStateException("Unsupported operation return type: `AnyType`");
    }

    // After simplification the metadata must be a single object type, so a union that does not
    // collapse to one object is rejected.
    DWType dataType = simplifyComplexType(objectMetadataType);
    if (!(dataType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType)) {
      throw new IllegalStateException(
          "Unsupported operation return type, expecting `ObjectType`");
    }

    builder.withMetadataType(new TypeModel.Builder().withDataType(dataType).build());

    // Each id is the property key passed to the rate limiter loader as its name; Collectors.toMap
    // throws IllegalStateException if two configurations share an id.
    resolverRef.getObjectProperty("rateLimiterConfigs").ifPresent(ref -> {
      Map<String, RateLimitConfigurationModel> configs = ref.properties()
          .map(p -> rateLimiterConfigurationLoader.loadModel(p.getValue().asObjectReference(),
                                                             p.getKey()))
          .collect(Collectors.toMap(RateLimitConfigurationModel::getId, Function.identity()));
      builder.withResolvedByRateLimiterConfigs(configs);
      rateLimitConfigurationModels.putAll(configs);
    });

    // binding is mandatory whenever dependsOn is present, while when is optional; both are stored
    // as raw functions.
    Optional<DataWeaveObjectReference> dependsOn = object.getObjectProperty("dependsOn");
    dependsOn.ifPresent(dep -> {
      builder.withDependencyBinding((Function) dep.requireProperty("binding").getValue());
    });
    dependsOn.ifPresent(dep -> {
      dep.getProperty("when")
          .ifPresent(e -> builder.withDependencyConditional((Function) e.getValue()));
    });

    Optional<DataWeaveObjectReference> contentProvider =
        object.getObjectProperty("contentProvider");
    contentProvider.ifPresent(provider -> {
      OperationModel contentProviderModel = operationLoader.loadModel(provider, null);
      // The content provider's simplified input type is cast to an object, and each of its field
      // names must appear among the fields of the metadata type.
      List<String> contentProviderInput =
          Arrays
              .stream(((org.mule.weave.v2.api.tooling.ts.ObjectType) WeaveTypeSimplifier
                  .simplifyWeaveType(contentProviderModel.getInputType().getDataType()))
                      .getProperties())
              .map(KeyValuePairType::getKeyName).collect(Collectors.toList());
      List<String> resultOutputFields =
          Arrays.stream(((org.mule.weave.v2.api.tooling.ts.ObjectType) dataType).getProperties())
              .map(KeyValuePairType::getKeyName).toList();

      // Each input name is cut at its first dot and stripped of surrounding quotes, so
      // "address".city checks for the address field.
      contentProviderInput = contentProviderInput.stream().map(element -> element.split("\\.")[0])
          .map(fieldName -> fieldName.replaceAll("^\"|\"$", ""))
          .collect(Collectors.toList());
      // Before throwing, the input list is reduced to the missing names, so the message lists only
      // those.
      if (!new HashSet<>(resultOutputFields).containsAll(contentProviderInput)) {
        contentProviderInput.removeAll(resultOutputFields);
        throw new IllegalStateException(
            "Content provider input fields are not present in result output fields. Content provider input fields: "
                + contentProviderInput + " is not present in return type of resolvedBy. Allowed values: "
                + resultOutputFields);
      }

      DWType simplifiedOutputType = WeaveTypeSimplifier
          .simplifyWeaveType(contentProviderModel.getOutputType().getDataType());
      // An object output is reduced to its body field, matched case-insensitively; in both cases
      // the final type must be binary.
      if (simplifiedOutputType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType outputType) {
        simplifiedOutputType = Arrays.stream(outputType.getProperties())
            .filter(p -> p.getKeyName().equalsIgnoreCase("body")).findFirst()
            .map(KeyValuePairType::getValue)
            .orElseThrow(() -> new IllegalStateException(
                "ContentProvider result don't have body field"));
      }
      if (!(simplifiedOutputType instanceof BinaryType)) {
        throw new IllegalStateException("ContentProvider should return Binary type only");
      }

      builder.withContentProvider(contentProviderModel);

      // Content provider rate limits follow the same id rules as the resolver's and are added to
      // the same shared map.
      provider.getObjectProperty("rateLimiterConfigs").ifPresent(ref -> {
        Map<String, RateLimitConfigurationModel> configs = ref.properties()
            .map(p -> rateLimiterConfigurationLoader
                .loadModel(p.getValue().asObjectReference(), p.getKey()))
            .collect(Collectors.toMap(RateLimitConfigurationModel::getId, Function.identity()));
        builder.withContentProviderRateLimiterConfigs(configs);
        rateLimitConfigurationModels.putAll(configs);
      });

    });

    Optional<DataWeaveReference<?>> validate = object.getProperty("validate");
    validate.ifPresent(validateRef -> {
      // The whole object, not the validate value, is handed to the test connection loader.
      builder.withTestConnection(testConnectionLoader.loadModel(object, null));
    });

    Optional<DataWeaveObjectReference> navigableContainer =
        object.getObjectProperty("navigableContainer");
    // isContainer and binding are required once navigableContainer exists; doProcess defaults to
    // false.
    navigableContainer.ifPresent(container -> {
      builder.withIsContainer((Function) container.requireProperty("isContainer").getValue());
      builder.withContainerBinding((Function) container.requireProperty("binding").getValue());
      builder.withDoProcessContainer(container.getProperty("doProcess")
          .map(DataWeaveReference::asBoolean).orElse(false));
    });

    // A named connection must match one passed to setConnections. Without a name the first one is
    // used, and get(0) throws IndexOutOfBoundsException if that list is empty.
    object.getProperty("connection")
        .map(connection -> {
          String connectionName = connection.asString();
          return connections.stream()
              .filter(p -> connectionName.equals(p.getName()))
              .findFirst()
              .orElseThrow(() -> new IllegalStateException(
                  "Unable to find referenced connection with name " + connectionName));
        }).ifPresentOrElse(builder::withConnection,
                           () -> builder.withConnection(connections.get(0)));
    return builder;
  }

  /**
   * Resolves each variant and replaces arrays with their element type, e.g. Array<A> | Array<B> |
   * C gives A | B | C; a single resulting variant is returned on its own instead of as a union.
   */
  private static DWType unwrapUnionOfArrays(UnionType unionType) {
    DWType[] variants = unionType.unionOf();
    List<DWType> unwrapped = new ArrayList<>();
    for (DWType variant : variants) {
      DWType resolved = TypeUtils.resolveReferenceType(variant);
      if (resolved instanceof ArrayType arrayType) {
        unwrapped.add(TypeUtils.resolveReferenceType(arrayType.arrayOf()));
      } else {
        unwrapped.add(resolved);
      }
    }
    if (unwrapped.size() == 1) {
      return unwrapped.get(0);
    }
    return TypeUtils.toUnionType(unwrapped);
  }

  /**
   * Simplifies the type. If a union remains, each variant is simplified separately and the rebuilt
   * union is simplified again, which gives variants that now match a second chance to merge.
   */
  private static DWType simplifyComplexType(DWType type) {
    Object o = WeaveTypeSimplifier.simplifyWeaveType(type);
    if (o instanceof UnionType remainingUnion) {
      List<DWType> simplifiedVariants = new ArrayList<>();
      for (DWType variant : remainingUnion.unionOf()) {
        simplifiedVariants.add(WeaveTypeSimplifier.simplifyWeaveType(variant));
      }

      o = WeaveTypeSimplifier.simplifyWeaveType((WeaveType) TypeUtils.toUnionType(simplifiedVariants));
    }
    return (DWType) o;
  }

  /**
   * Uses isAssignableFrom on the runtime class, so subclasses of the expected type pass; the
   * message names the checked element and the actual type found.
   */
  private static void validateTypeOf(DWType type, Class<?> expected, String validatedElement) {
    if (!expected.isAssignableFrom(type.getClass())) {
      throw new IllegalStateException(
          "Expected `" + expected.getSimpleName() + "` type for " + validatedElement
              + ", but found `"
              + type + "`");
    }
  }

}
