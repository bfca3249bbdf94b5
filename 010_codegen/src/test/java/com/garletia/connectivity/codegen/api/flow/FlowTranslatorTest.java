/*
 * Tests two entry points of the flow translation. One calls FlowTranslator.fromModules with a
 * mocked config and expects it to stop with NoDataWeaveEngineException. The other translates a
 * one-operation spec with SpecTranslator and gives each top-level directive a location in
 * ccm::codegen::Module. It then walks the module's AST and passes every node that carries a given
 * annotation to ReferencesAnnotationProcessor, comparing the collected references. references and
 * annotated carry out that walk, using one processor per annotation name.
 */
package com.garletia.connectivity.codegen.api.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.codegen.api.ccm.SpecTranslator;
import com.garletia.connectivity.codegen.api.flow.config.FlowTranslatorConfig;
import com.garletia.connectivity.linkweave.api.loader.ReferencesAnnotationProcessor;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.SimpleParserPosition;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.parser.phase.AstNavigator;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

import scala.collection.JavaConverters;

class FlowTranslatorTest {

  /** The connectivity model is read from the DataWeave modules, which needs the DataWeave engine. */
  @Test
  void loadingTheModulesReachesTheDataWeaveStandIn() {
    // The mocked config answers every call with Mockito defaults, and the expected exception must
    // still come from loading the modules.
    NoDataWeaveEngineException failure = assertThrows(NoDataWeaveEngineException.class,
        () -> FlowTranslator.fromModules(mock(FlowTranslatorConfig.class), "example::petstore::Connector"));
    // startsWith rather than equals lets the message carry detail after the constant text.
    assertTrue(failure.getMessage().startsWith(NoDataWeaveEngineException.MESSAGE), failure.getMessage());
  }

  /**
   * The loader's references processor, handed each annotated node of a translated module as the parser hands them
   * (nodes located in their module), gives the reference of every connection, operation and connection test.
   */
  @Test
  void referencesOfATranslatedModuleNameEachAnnotatedElement() throws Exception {
    // The single GET on /stations has no operationId and no security schemes are declared; the
    // expected references show the connection named noAuth and the operation keyed by path and
    // then method.
    SpecTranslator translator = SpecTranslator.fromContents("""
        openapi: 3.0.0
        info: {title: Stations, version: "1.0"}
        paths:
          /stations:
            get:
              responses:
                "200": {description: the stations, content: {application/json: {schema: {type: string}}}}
        """).get();
    translator.queueAllOperations();
    // The assertions for ConnectionElement and TestConnectionElement rely on this call, which the
    // other test does not make.
    translator.generateConnection();
    ModuleNode module = translator.getModules().get("ccm::codegen::Module");
    SimpleParserPosition unknown = SimpleParserPosition.UNKNOWN;
    // Only the top-level directives get a location whose resource name is ccm::codegen::Module
    // with unknown positions, so every expected reference starts with that module name.
    JavaConverters.seqAsJavaList(module.directives()).forEach(directive -> ((BaseAstNode) directive)
        ._location_$eq(new WeaveLocation(unknown, unknown, NameIdentifier.fromFQN("ccm::codegen::Module"))));
    assertEquals(List.of("ccm::codegen::Module::connections.noAuth"), references(module, "ConnectionElement"));
    // The path key is quoted because "/stations" is not a plain identifier, and get follows as the
    // method.
    assertEquals(List.of("ccm::codegen::Module::operations.\"/stations\".get"), references(module, "OperationElement"));
    assertEquals(List.of("ccm::codegen::Module::testConnection"), references(module, "TestConnectionElement"));
  }

  /**
   * A fresh processor per call keeps references gathered for one annotation out of the list for
   * another.
   */
  private static List<String> references(ModuleNode module, String annotation) {
    ReferencesAnnotationProcessor processor = new ReferencesAnnotationProcessor();
    annotated(module, module, annotation, processor);
    return processor.getReferences();
  }

  /**
   * Visits a node before its children, in the order children returns them, so references are
   * collected in pre-order; annotations are matched on their simple name only.
   */
  private static void annotated(AstNode node, ModuleNode module, String annotation, ReferencesAnnotationProcessor processor) {
    if (node instanceof AnnotationCapableNode capable) {
      for (AnnotationNode use : JavaConverters.seqAsJavaList(capable.codeAnnotations())) {
        if (use.name().name().equals(annotation)) {
          // Each match gets a supplier that builds a new AstNavigator over the whole module, not
          // over the matched node.
          processor.run(node, use, () -> new AstNavigator(module));
        }
      }
    }
    JavaConverters.seqAsJavaList(node.children()).forEach(child -> annotated(child, module, annotation, processor));
  }
}
