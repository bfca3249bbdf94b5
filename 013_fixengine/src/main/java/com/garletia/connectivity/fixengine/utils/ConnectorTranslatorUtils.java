package com.garletia.connectivity.fixengine.utils;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElements;
import org.mule.weave.v2.parser.ast.header.directives.VersionDirective;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.TypeSelectorType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;
import scala.compat.java8.OptionConverters;

@Slf4j
public class ConnectorTranslatorUtils {

    private ConnectorTranslatorUtils() {
    }

    /**
     * Creates two ImportDirective. One with the elements that needs to still be imported from the original module,
     * the other one with the type that comes from a different module.
     * @param originalImport import to split
     * @param elementToSplit element to import from a different module
     * @param targetModuleName new module where we need to import the type from
     * @return list of imports to use to replace the element in the original import
     */
    private static List<ImportDirective> splitImports(ImportDirective originalImport, ImportedElement elementToSplit,
                                                      String targetModuleName) {
        // Generate the ImportDirective that imports the request type from the new module the operation is in
        ImportDirective typeImport =
                new ImportDirective(new ImportedElement(new NameIdentifier(targetModuleName, Option.empty()),
                        Option.empty()),
                        new ImportedElements(JavaConverters.asScalaBuffer(Collections.singletonList(elementToSplit))),
                        originalImport.codeAnnotations());

        // Generate a second ImportDirective without the element that was removed that imports everything else
        ImportedElement element = originalImport.importedModule();
        Seq<ImportedElement> seq = originalImport.subElements().elements();
        ImportDirective otherElementsImport =
                new ImportDirective(element,
                        new ImportedElements(seq.filterNot(elementToSplit::equals).toSeq()),
                        originalImport.codeAnnotations());
        // The type import comes first and the import of the remaining elements second, so the pair
        // takes the original import's place in that order. Both keep the original code
        // annotations.
        return List.of(typeImport, otherElementsImport);
    }

    /**
     * Rewrites the module imports for the input type of a given operation and its paginated operation.
     * When an import from the paginated operation's module contains the operation input type, that element
     * is split out and imported from the operation's module instead.
     * @param moduleNode parsed module of the generated operation
     * @param tuple operation and its paginated operation
     * @return the parsed module using the imports splits if needed.
     */
    public static ModuleNode fixModuleImports(ModuleNode moduleNode, OperationTuple tuple) {
        // Directives are split into two lists so that imports and version directives end up ahead
        // of all other directives. Within each list the original order is kept.
        List<DirectiveNode> directives = JavaConverters.seqAsJavaList(moduleNode.directives());
        List<DirectiveNode> headerDirectives = new LinkedList<>();
        List<DirectiveNode> bodyDirectives = new LinkedList<>();
        directives.forEach(directive -> {
            if (directive instanceof ImportDirective importDirective) {
                // Both module names are computed again for every import directive. orElseThrow
                // throws if either operation has no source location, and the cast requires a
                // CodeSourceLocation.
                String operationModuleName =
                        String.join("::", ((CodeSourceLocation) tuple.operation().getSourceLocation().orElseThrow())
                                .getModuleParts());
                // Module parts are joined with "::", so parts ["a", "b"] give "a::b". This is
                // compared with the imported module's element name.
                String paginatedOperationModuleName =
                        String.join("::", ((CodeSourceLocation) tuple.paginatedOp().getSourceLocation().orElseThrow())
                                .getModuleParts());
                // The cast requires the operation input to be a TypeSelectorType. Anything else
                // throws ClassCastException before any directive is rewritten.
                String referenceTypeName = ((TypeSelectorType) tuple.operation().getInputType().getDataType())
                        .referencedType().getReferenceTypeName();
                // Import comes from the paginated operation's module
                if (importDirective.importedModule().elementName().name().equals(paginatedOperationModuleName)) {
                    // find returns only the first sub-element whose name matches the input type
                    // name.
                    OptionConverters.toJava(importDirective.subElements().elements()
                                    .
                                    find(candidate -> candidate.elementName().name().equals(referenceTypeName)))
                            // The input type is imported here and needs to be split into its own import
                            .ifPresentOrElse(element -> {
                                // The two imports from the split replace the original import at
                                // its position in the header.
                                headerDirectives.addAll(splitImports(importDirective, element, operationModuleName));
                            }, () -> {
                                // No changes, add it to the header directives to be added
                                headerDirectives.add(importDirective);
                            });
                } else {
                    headerDirectives.add(importDirective);
                }
            } else if (directive instanceof VersionDirective) {
                headerDirectives.add(directive);
            } else {
                // Any directive that is neither an import nor a version directive goes after the
                // header. For example, a version directive that followed a variable will move
                // ahead of it.
                bodyDirectives.add(directive);
            }
        });

        // Only the name and the reordered directives are carried over to the new module node.
        return new ModuleNode(moduleNode.name(),
                JavaConverters.asScalaBuffer(
                        Stream.concat(headerDirectives.stream(), bodyDirectives.stream()).toList()
                ).toSeq()
        );
    }
}
