/*
 * Checks that ConnectorValidationAnnotationProcessor runs every rule from its
 * ValidationConfiguration when a script is compiled. The test registers the processor on a
 * DataWeave parser configuration under the FlowConnectorElement annotation name and compiles a
 * script that uses that annotation. Afterwards it reads static flags that the two minimal rules
 * set from validate. The flags start false and are never reset.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.validation.ConnectorValidationAnnotationProcessor;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DynamicModuleComponentFactory;
import org.mule.weave.v2.runtime.ParserConfiguration;
import org.mule.weave.v2.runtime.ParserConfigurationBuilder;

import scala.Option;

class ConnectorValidationAnnotationProcessorTest
{
    @Test
    void executesValidators()
    {
        // Two rules that do nothing but record that they ran, so the assertions show that the
        // processor calls each configured rule, not just the first one.
        final ValidationConfiguration validationConfiguration = ValidationConfiguration.withRuleClasses(Rule1.class, Rule2.class);

        // Processing is keyed on the fully qualified annotation name, so the processor is only
        // reached because the script below annotates `connector` with FlowConnectorElement.
        final ParserConfiguration parserConfiguration = new ParserConfigurationBuilder()
            .addAnnotationProcessor(
                NameIdentifier.apply("com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement", Option.empty()),
                new ConnectorValidationAnnotationProcessor(validationConfiguration)
            ).build();
        final DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(DynamicModuleComponentFactory.apply(), parserConfiguration);


        // The header ends with `}` and is joined directly to the `---` separator, followed by a
        // string literal as the body. The return value of compile is not inspected; only the
        // rules' side effects are checked.
        dataWeaveEngine.compile("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    operations: {testOperation: {}},\n" +
                                "    triggers: {testTrigger: {}},\n" +
                                "    valueProviders: {testValueProvider: {}},\n" +
                                "}" +
                                "--- \"test\""
        );

        MatcherAssert.assertThat(Rule1.ran, Matchers.is(true));
        MatcherAssert.assertThat(Rule2.ran, Matchers.is(true));
    }

    /**
     * Targets DWType, so validate receives validatables of that type.
     */
    public static class Rule1 extends Rule<DWType>
    {
        /**
         * Static because the processor builds its own rule instances from the class, so the test
         * cannot reach an instance.
         */
        static boolean ran = false;

        public Rule1()
        {
            super(DWType.class);
        }

        @Override
        protected void validate(Validatable<DWType> validatable, ValidationContext ctx)
        {
            ran = true;
        }
    }

    /**
     * Identical to Rule1 but a separate class, so each flag independently shows that its own rule
     * was invoked.
     */
    public static class Rule2 extends Rule<DWType>
    {
        static boolean ran = false;

        public Rule2()
        {
            super(DWType.class);
        }

        @Override
        protected void validate(Validatable<DWType> validatable, ValidationContext ctx)
        {
            ran = true;
        }
    }
}
