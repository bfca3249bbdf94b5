/*
 * Collects the parts of a sample data definition (an HTTP request expression, a script expression,
 * a script return value and an fqn) and passes them to SampleDataDefinition on build. Each setter
 * ignores null and keeps whatever was set before, so several sources can be merged in call order
 * with later non-null values winning. A field cannot be cleared once set. Fields never set reach
 * the constructor as null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ResolverDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script.ScriptDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;

import org.apache.commons.lang3.ObjectUtils;

public class SampleDataDefinitionBuilder extends ResolverDefinitionBuilder<SampleDataDefinition>
{
    private HttpRequestDataExpression httpRequestDataExpression;
    private ScriptDataExpression scriptDataExpression;
    private String script;
    private String fqn;

    public SampleDataDefinitionBuilder httpRequestDataExpression(HttpRequestDataExpression httpRequestDataExpression)
    {
        // defaultIfNull returns the current field when the argument is null; calling
        // httpRequestDataExpression(x) and then httpRequestDataExpression(null) leaves x in place.
        this.httpRequestDataExpression = (HttpRequestDataExpression) ObjectUtils.defaultIfNull(httpRequestDataExpression, this.httpRequestDataExpression);
        return this;
    }

    public SampleDataDefinitionBuilder scriptDataExpression(ScriptDataExpression scriptDataExpression)
    {
        this.scriptDataExpression = (ScriptDataExpression) ObjectUtils.defaultIfNull(scriptDataExpression, this.scriptDataExpression);
        return this;
    }

    public SampleDataDefinitionBuilder scriptReturnValue(String script)
    {
        // Stored in the script field, which build passes as the third constructor argument.
        this.script = (String) ObjectUtils.defaultIfNull(script, this.script);
        return this;
    }

    public SampleDataDefinitionBuilder fqn(String fqn)
    {
        this.fqn = (String) ObjectUtils.defaultIfNull(fqn, this.fqn);
        return this;
    }

    @Override
    public SampleDataDefinition build()
    {
        // Argument order must match the SampleDataDefinition constructor: HTTP expression, script
        // expression, script, fqn.
        return new SampleDataDefinition(this.httpRequestDataExpression, this.scriptDataExpression, this.script, this.fqn);
    }
}
