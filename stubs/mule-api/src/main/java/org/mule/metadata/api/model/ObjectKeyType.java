/*
 * Stand-in for the extension host's metadata type model: the key of an object field.
 */
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

public interface ObjectKeyType extends MetadataType {

  QName getName();
}
