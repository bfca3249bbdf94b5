/*
 * Turns one JSON validation object into a concrete Validation. A "common" assertion gives a
 * BackwardCompatibleValidation, and separate "v1" and "v2" assertions give a
 * BackwardIncompatibleValidation. The two assertion objects themselves are decoded by Gson's
 * default mapping into DwAssertion.
 */
package com.garletia.connectivity.analyzer.integration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class ValidationDeserializer implements JsonDeserializer<Validation>
{
    @Override
    public Validation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
        JsonObject obj = json.getAsJsonObject();
        // valueExpression must be present; setupDeclarations is optional and stays null when
        // absent.
        String valueExpression = obj.get("valueExpression").getAsString();
        String setupDeclarations = obj.has("setupDeclarations") ? obj.get("setupDeclarations").getAsString() : null;

        // "common" wins whenever it is present, even if v1 and v2 are also given.
        if (obj.has("common"))
        {
            DwAssertion common = context.deserialize(obj.get("common"), DwAssertion.class);
            return new BackwardCompatibleValidation(valueExpression, setupDeclarations, common);
        }
        else if (obj.has("v1") && obj.has("v2"))
        {
            DwAssertion v1 = context.deserialize(obj.get("v1"), DwAssertion.class);
            DwAssertion v2 = context.deserialize(obj.get("v2"), DwAssertion.class);
            return new BackwardIncompatibleValidation(valueExpression, setupDeclarations, v1, v2);
        }
        else
        {
            throw new JsonParseException("Validation must have either a 'common' field or both 'v1' and 'v2' fields");
        }
    }
}
