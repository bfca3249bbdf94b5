/*
 * Builds an APILocation for a parsed element from its annotations. The source location becomes
 * null when absent, and the start and end positions come from the line and column pairs of one
 * lexical range.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.core.client.platform.model.domain.DomainElement;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.APILocation;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIPosition;

import org.mulesoft.common.client.lexical.PositionRange;

/**
 * The API location of an element read by the API-spec parser.
 */
final class AMFLocations {

  private AMFLocations() {}

  static APILocation of(DomainElement element) {
    // The start and end are both read from this one range, so they always describe the same span
    // of source text.
    PositionRange range = element.annotations().lexical();
    return new APILocation(element.annotations().location().orElse(null),
                           new APIPosition(range.lineFrom(), range.columnFrom()),
                           new APIPosition(range.lineTo(), range.columnTo()));
  }
}
