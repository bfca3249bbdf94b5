/*
 * Describes the Java-format attributes type that every response of a category carries, with its id
 * set to the canonical name of HttpResponseAttributes. It has three required, expression-capable
 * fields: an integer statusCode, a headers map and a string reasonPhrase. Subclasses supply only
 * the category name, since getStaticMetadata is final and the shape cannot change.
 */
package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;

import java.util.Arrays;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.metadata.resolving.AttributesStaticTypeResolver;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.declaration.type.annotation.ExpressionSupportAnnotation;

/**
 * An {@link OutputTypeResolver} that builds a category's output Attributes with
 * the attributes that are common to all REST HTTP requests.
 * 
 * @see HttpResponseAttributes
 */
public abstract class HttpResponseAttributesMetadataResolver extends AttributesStaticTypeResolver {

	/**
	 * Re-declared abstract so that each concrete subclass has to name its category.
	 */
	@Override
	public abstract String getCategoryName();

	@Override
	public final MetadataType getStaticMetadata() {
		BaseTypeBuilder typeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
		ObjectTypeBuilder objectTypeBuilder = typeBuilder.objectType().id(HttpResponseAttributes.class.getCanonicalName());
		// ClassInformationAnnotation ties the number to Java int, so the status code is typed as a
		// primitive integer rather than a general number.
		objectTypeBuilder.addField()
				.key("statusCode")
				.required()
				.value(typeBuilder.numberType()
						.with(new ClassInformationAnnotation(int.class))
						.integer())
				.with(new ExpressionSupportAnnotation(ExpressionSupport.SUPPORTED));
		// The headers value is annotated as a MultiMap with String keys and String values.
		ObjectTypeBuilder headersValueType = typeBuilder
				.objectType()
				.with(new ClassInformationAnnotation(MultiMap.class, Arrays.asList(String.class, String.class)));
		// Opening the object lets it hold any header name, each with a string value, instead of a
		// fixed set of fields.
		headersValueType.openWith().stringType();
		objectTypeBuilder.addField()
				.key("headers")
				.required()
				.value(headersValueType)
				.with(new ExpressionSupportAnnotation(ExpressionSupport.SUPPORTED));
		objectTypeBuilder.addField()
				.key("reasonPhrase")
				.required()
				.value(typeBuilder.stringType())
				.with(new ExpressionSupportAnnotation(ExpressionSupport.SUPPORTED));
		return objectTypeBuilder.build();
	}
}
