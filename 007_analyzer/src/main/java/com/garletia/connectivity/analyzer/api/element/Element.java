/*
 * Contract for analyzer elements: a comparable type, child discovery, and a local path name that
 * BaseElement joins into a dotted path, plus string attachments keyed by the constants below.
 */
package com.garletia.connectivity.analyzer.api.element;

import java.util.List;
import java.util.Map;

public interface Element<T extends Comparable<T>> extends org.revapi.Element<Element<T>> {
    String ELEMENT_NAME_ATTACHMENT = "elementName";
    String PATH_ATTACHMENT = "path";
    String OLD_VALUE_ATTACHMENT = "oldValue";
    String NEW_VALUE_ATTACHMENT = "newValue";
    String ELEMENT_KIND_ATTACHMENT = "elementKind";

    T getType();

    List<Element<T>> discoverElements();

    String getLocalPathName();
    String getPath();

    Map<String, String> getAttachments();
}
