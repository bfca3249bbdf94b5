/*
 * Tests the icon validation rule by compiling small DataWeave connector modules with FlowIconRule
 * as the only configured rule. Each test builds nearly the same source text, a connector variable
 * marked @FlowConnectorElement with a single icons entry. Usually only the resource path changes,
 * or a field or the whole icons array is dropped. Compilation goes through helpers inherited from
 * AbstractValidatorTest. One test expects success; the others check that the first collected
 * error, or in one case any warning, has an exact message, the kind "connector" and a rendered
 * source location.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowIconRule;
import com.garletia.connectivity.validation.ValidationConfiguration;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Inherits the compile and assertion helpers from AbstractValidatorTest, which calls back into
 * getValidationConfiguration to decide which rules run.
 */
public class IconValidatorTest extends AbstractValidatorTest {

    @Override
    protected ValidationConfiguration getValidationConfiguration() {
        // With only FlowIconRule configured, the errors in each failure test come from the icon
        // rule. That is why reading just get(0) is enough to identify the message under test.
        return ValidationConfiguration.withRuleClasses(new Class[] {FlowIconRule.class});
    }

    @Test
    void acceptsConnectorWithValidIconValue() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";
        // The icons/cloud.svg resource is the baseline; compiling it with no failure shows the
        // rule accepts that icon file as it stands.
        assertCompileSuccessful(code);
    }

    @Test
    void rejectsConnectorWithInvalidIconValueNoId() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-no-id.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                + "}\n";
        // Only the resource name differs from the accepted case, so the error comes from checking
        // the icon file's content, not the connector's shape.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        // The location is rendered as a range: the first line of the icons value (11), an ellipsis
        // row, then its last line (18). It covers the whole icons array rather than the resource
        // field.
        assertValidationMessage(collectedMessages.getErrors().get(0), "Must have an 'id' attribute with value 'icon'", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidIconValuePxInHeight(){
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-px-height.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";
        // Same connector shape as the accepted case; the expected message ties
        // icons/cloud-px-height.svg to the rule against 'px' sizes on width or height.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        // The message names both width and height, so this one text covers either attribute
        // carrying a 'px' value.
        assertValidationMessage(collectedMessages.getErrors().get(0), "SVG must not have 'width' or 'height' attributes with 'px' values", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidIconValueNoFillElement() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-no-fill.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";
        // The expected error is about path elements lacking a 'fill' attribute in the file named
        // by the resource.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        // The message says every path element needs a 'fill' attribute, so a single path without
        // one is enough to fail.
        assertValidationMessage(collectedMessages.getErrors().get(0), "Every path element in the SVG icon must have a 'fill' attribute", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidIconValueClipPathPresent() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-clippath.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // A clipPath element in the icon file is expected to produce an error on its own, with the
        // same icons-range location as the other content checks.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        assertValidationMessage(collectedMessages.getErrors().get(0), "SVG icons must not have 'clipPath' elements", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidIconValueXmlsAttributePresent() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-no-xmls.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // The resource is icons/cloud-no-xmls.svg, and the expected error is about the xmlns
        // namespace attribute on the SVG.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        assertValidationMessage(collectedMessages.getErrors().get(0), "Must have an 'xmlns' attribute with the proper namespace", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithNoIconPropertyPresent() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                +"}\n";

        // With no icons array to point at, the rule reports against the connector variable itself.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        assertValidationMessage(collectedMessages.getErrors().get(0), "Icon Property is empty. Expected: Icon Property to be present. Actual: Icon Property is Empty", "connector", "\n" +
                "8| var connector = {\n" +
                "       ^^^^^^^^^");
    }




    @Test
    void rejectsConnectorWithSpaceInResourceName() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud data.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // The space check runs on the resource string itself, so it fails before any question of
        // whether "icons/cloud data.svg" exists.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        // Unlike the content checks, this message echoes the resource value back after "Actual:".
        // Changing the resource literal therefore means changing the expected text too.
        assertValidationMessage(collectedMessages.getErrors().get(0), "Icon resource name should not have space. Expected: Resource Name of icon without space; Actual: icons/cloud data.svg", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidIconValueWithNoSVGExtension() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // The resource "icons/cloud" has no extension, and the expected message asks for a name
        // ending with .svg.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        assertValidationMessage(collectedMessages.getErrors().get(0), "Invalid name for icon. Expected: Ending with .svg; Actual: icons/cloud", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithInvalidFileName(){
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-notpresent.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // A resource naming a file that cannot be found is reported as a warning, not an error. So
        // instead of assertCompileFailure, the module goes through parseModule and the warnings
        // list is searched.
        CollectedMessages collected = this.parseModule(false, code);
        // anyMatch passes if at least one warning matches all three checks together: message text,
        // kind "connector" and the rendered location. Other warnings and the order of the list do
        // not matter.
        Assertions.assertTrue(collected.getWarnings().stream().anyMatch(m->m.getMessage().getMessage().equals("Couldn't find icon file 'icons/cloud-notpresent.svg'") && m.getMessage().getKind().equals("connector") && m.getLocation().toStringRepresentation().equals("\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n")));
    }

    @Test
    void rejectsConnectorWithEmptyIconFile(){
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "resource: \"icons/cloud-empty.svg\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // An existing but empty icon file is a separate case from a missing one. It yields an
        // error rather than the warning in the previous test.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        assertValidationMessage(collectedMessages.getErrors().get(0), "Icon file is empty. It should contain icon data in svg format.", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "18| ]\n");
    }

    @Test
    void rejectsConnectorWithNoResourceFieldInIconProperty() {
        String code = "%dw 2.7\n"
                + "import * from com::mulesoft::connectivity::flow::Metadata\n"
                + "import * from com::mulesoft::connectivity::Model\n"
                + "import * from com::mulesoft::connectivity::transport::Http\n"
                + "import * from com::mulesoft::connectivity::Types\n"
                + "\n"
                + "@FlowConnectorElement()\n"
                + "var connector = {\n"
                + "                    name: \"DataWeaveExtension\",\n"
                + "                    displayName: \"Data Weave Extension\",\n"
                + "icons: [\n"
                + "{\n"
                + " name: \"Cloud\",\n"
                + " alternateText: \"CloudShape\",\n"
                + "size: 1,\n"
                + "dimensions: \"0x0\"                }\n"
                + "]\n"
                +"}\n";

        // The missing resource field is reported as an error through the same icons-range location
        // format as the file checks.
        CollectedMessages collectedMessages = assertCompileFailure(code);
        // The closing line is 17 here, not 18, because the snippet is one line shorter. Adding or
        // removing a line in any snippet shifts these expected numbers the same way.
        assertValidationMessage(collectedMessages.getErrors().get(0), "The 'resource' property is not present in the icon definition.", "connector", "\n" +
                "11| icons: [\n" +
                "  |  ...\n" +
                "17| ]\n"
        );
    }



}
