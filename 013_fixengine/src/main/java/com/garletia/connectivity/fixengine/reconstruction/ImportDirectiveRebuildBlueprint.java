/*
 * Builds a DataWeave import directive that brings a set of named elements in from one module.
 * Callers chain setImportedModule and addImportedElement, then call rebuild. Element names sit in
 * a HashSet, so a name added twice is imported once, and the emitted order follows hash iteration
 * rather than insertion.
 */
package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElements;

import scala.Option;

public class ImportDirectiveRebuildBlueprint implements RebuildBlueprint<ImportDirective> {

    private final Set<String> importedElements = new HashSet<>();
    /**
     * Read directly by rebuild, so it should be set before rebuild is called.
     */
    private String importedModule;

    public ImportDirectiveRebuildBlueprint setImportedModule(String importedModule) {
        this.importedModule = importedModule;
        return this;
    }

    public ImportDirectiveRebuildBlueprint addImportedElement(String importedElement) {
        this.importedElements.add(importedElement);
        return this;
    }

    @Override
    public ImportDirective rebuild() {
        // Every stored name becomes an imported element with no alias, and the directive gets an
        // empty annotation list.
        return new ImportDirective(new ImportedElement(Helpers.nameNode(importedModule), Option.empty()),
                                   new ImportedElements(Helpers.asSeq(importedElements.stream().map(name -> new ImportedElement(
                                           Helpers.nameNode(name), Option.empty())).toList())), Helpers.asSeq(Collections.emptyList()));
    }

}
