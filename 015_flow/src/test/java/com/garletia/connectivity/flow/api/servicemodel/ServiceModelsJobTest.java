/*
 * Builds one small connector model in code, an Orders connector with a basic connection and a
 * getOrder operation, and feeds it to each stage that turns it into output. The same model goes to
 * every release serializer up to R262, to the flow model serializer and back through a Gson-parsed
 * map, and to the connections and executables factories. Each stage's output is printed and then
 * checked for the operation name, model reference or authentication type it must carry.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.persistence.FlowModelSerializer;
import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeDeserializer;
import com.garletia.connectivity.flow.internal.connection.ConnectionsFactory;
import com.garletia.connectivity.flow.internal.executables.ExecutablesFactory;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * The service-model job: a connector model built in code goes through the release serializers,
 * the flow model serializer (and back), the connections and the executables factories.
 */
class ServiceModelsJobTest {

  /**
   * Pretty printing shapes only the connection and executable dumps; the same instance also parses
   * the flow model JSON into a Map.
   */
  private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

  @Test
  void connectorModelGoesThroughEverySerializer() {
    FlowConnectorModel model = connectorModel();

    List<ReleaseServiceModelSerializer> serializers =
        new ReleaseServiceModelSerializerFactory().getSerializersFor(SalesforceRelease.R262);
    // Asking for R262 must give the R256, R260 and R262 serializers in that order, so any other
    // release set changes this list.
    assertEquals(List.of(SalesforceRelease.R256, SalesforceRelease.R260, SalesforceRelease.R262),
        serializers.stream().map(ReleaseServiceModelSerializer::getSalesforceRelease).toList());
    for (ReleaseServiceModelSerializer serializer : serializers) {
      StringWriter writer = new StringWriter();
      serializer.serialize(model, writer);
      System.out.println(serializer.getSalesforceRelease() + " service model:\n" + writer);
      // The check matches the text with one space after the colon, so it depends on how each
      // serializer lays out its JSON.
      assertTrue(writer.toString().contains("\"name\": \"getOrder\""), writer.toString());
    }

    FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
    String serialized = flowModelSerializer.serialize(model);
    System.out.println("Flow model:\n" + serialized);
    // The JSON string is parsed to a plain Map first, because deserialize takes a Map, not a
    // string.
    FlowConnectorModel back = flowModelSerializer.deserialize(gson.fromJson(serialized, Map.class));
    assertEquals("getOrder", back.getOperations().get(0).getName());
    assertEquals("orders::operations::getOrder", back.getOperations().get(0).getModelReference().orElseThrow());
    assertEquals(model.getConnections().get(0).getAuthenticationType(), back.getConnections().get(0).getAuthenticationType());
    // limit was built with optional true, hence "limit?" in the printed type; a lost optional flag
    // would show here.
    assertEquals("{orderId: String, limit?: Number}", back.getOperations().get(0).getInputType().getDataType().toString());
    // Only key 1, the single entry of the TreeMap given to the outer getOrder.
    assertEquals(List.of(1), List.copyOf(back.getOperations().get(0).getVersions().keySet()));

    String connections = gson.toJson(ConnectionsFactory.create().fromConnectorModel(new ArrayList<>(model.getConnections())));
    System.out.println("Connections:\n" + connections);
    assertTrue(connections.contains("basic"), connections);

    // The executables are built from the whole model and must mention the operation's model
    // reference.
    String executables = gson.toJson(new ExecutablesFactory().fromConnectorModel(model));
    System.out.println("Executables:\n" + executables);
    assertTrue(executables.contains("orders::operations::getOrder"), executables);
  }

  private static FlowConnectorModel connectorModel() {
    // Option.empty() makes plain String and Number types rather than literal ones.
    TypeModel input = type(object(field("orderId", new StringType(Option.empty()), false),
        field("limit", new NumberType(Option.empty()), true)));
    TypeModel output = type(object(field("id", new StringType(Option.empty()), false),
        field("total", new NumberType(Option.empty()), false)));
    // Passing null versions builds the single version itself, with no versions map of its own.
    FlowOperationModel version = operation(input, output, null);
    // The TreeMap gives the sorted map type that operation() and withVersions take; Map.of alone
    // has no order.
    TreeMap<Integer, FlowOperationModel> versions = new TreeMap<>(Map.of(1, version));
    // The authentication type comes from a map with type basic, the value the round trip compares.
    FlowConnectionProviderModel connection = new FlowConnectionProviderModel.Builder()
        .name("basicConnection")
        .authenticationType(AuthenticationTypeDeserializer.fromMap(Map.of("type", "basic")))
        .testConnection(new TestConnectionModel.Builder().withModelReference("orders::connections::test").build())
        .inputType(type(object(field("username", new StringType(Option.empty()), false))))
        .withModelReference("orders::connections::basic")
        .build();
    // One connection and one operation, whose versions map holds the version built above under key
    // 1.
    return new FlowConnectorModel.Builder()
        .withName("Orders")
        .withModelReference("orders::Connector")
        .withVersion("1.0.0")
        .withDisplayName("Orders")
        .withReleaseStatus(ReleaseStatus.GA)
        .withDescription("Orders connector")
        .withVendor("Garletia")
        .withSince("R256")
        .withIcons(List.of(new IconMetadata.Builder().withName("Orders").withAlternateText("Orders")
            .withResource("icon/orders.svg").build()))
        .withTestConnection(new TestConnectionModel.Builder().withModelReference("orders::connections::test").build())
        .withConnections(List.of(connection))
        .withOperations(List.of(operation(input, output, versions)))
        .build();
  }

  private static FlowOperationModel operation(TypeModel input, TypeModel output,
      TreeMap<Integer, FlowOperationModel> versions) {
    FlowOperationModel.Builder builder = new FlowOperationModel.Builder()
        .withName("getOrder")
        .withDisplayName("Get order")
        .withInputType(input)
        .withOutputType(output)
        .withErrorOutputType(type(object()))
        .withModelReference("orders::operations::getOrder");
    // A null map picks the plain build, so the version entry carries no nested versions.
    return versions == null ? builder.build() : builder.withVersions(versions).build();
  }

  private static TypeModel type(WeaveType type) {
    return new TypeModel.Builder().withDataType(type).build();
  }

  /**
   * JavaConverters turns the varargs into the Scala Seq the DataWeave constructor needs; no
   * arguments give an empty object, as used for the error output type.
   */
  private static ObjectType object(KeyValuePairType... fields) {
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)).toSeq(), false, false);
  }

  private static KeyValuePairType field(String name, WeaveType value, boolean optional) {
    // The key name is a QName with no namespace, and the key's second argument is an empty Seq.
    KeyType key = new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
        JavaConverters.asScalaBuffer(List.of()).toSeq());
    // The third argument is the optional flag; only limit passes true.
    return new KeyValuePairType(key, value, optional, false);
  }
}
