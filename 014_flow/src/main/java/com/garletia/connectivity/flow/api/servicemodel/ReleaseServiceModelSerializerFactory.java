/*
 * Holds one instance of each shown release serializer and picks those whose release applies to a
 * requested release.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.internal.servicemodel.R256ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.R260ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.R262ReleaseServiceModelSerializer;

import java.util.List;

public class ReleaseServiceModelSerializerFactory {

  /**
   * Built once per factory in a fixed order; List.of makes the list unmodifiable.
   */
  private final List<ReleaseServiceModelSerializer> serializers = List.of(
      new R256ReleaseServiceModelSerializer(),
      new R260ReleaseServiceModelSerializer(),
      new R262ReleaseServiceModelSerializer()
  );

  /**
   * The match test is delegated to each serializer's release through appliesTo. The result keeps
   * the list order, may hold several serializers or none, and toList makes it unmodifiable.
   */
  public List<ReleaseServiceModelSerializer> getSerializersFor(SalesforceRelease targetRelease) {
    return serializers.stream()
        .filter(x -> x.getSalesforceRelease().appliesTo(targetRelease))
        .toList();
  }

}
