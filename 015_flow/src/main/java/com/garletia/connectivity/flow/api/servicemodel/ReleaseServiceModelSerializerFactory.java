/*
 * Picks release serializers from a fixed list that holds one R256 serializer. getSerializersFor
 * returns, in list order, every listed serializer whose release is at or before the target.
 * getGreatestSerializerFor returns the first such serializer in list order, or throws
 * IllegalStateException when none qualifies.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.internal.servicemodel.R256ReleaseServiceModelSerializer;

import java.util.List;

public class ReleaseServiceModelSerializerFactory {

  private final List<ReleaseServiceModelSerializer> serializers = List.of(
      new R256ReleaseServiceModelSerializer()
  );

  public List<ReleaseServiceModelSerializer> getSerializersFor(SalesforceRelease targetRelease) {
    return serializers.stream().filter(x -> x.getSalesforceRelease().appliesTo(targetRelease)).toList();
  }

  public ReleaseServiceModelSerializer getGreatestSerializerFor(SalesforceRelease targetRelease) {
    // Equal-or-before is the same test as appliesTo. With only R256 listed, targets R256 and R258
    // both get it.
    return serializers.stream()
        .filter(x -> x.getSalesforceRelease().equals(targetRelease) || x.getSalesforceRelease().isBefore(targetRelease))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("No serializer found for release " + targetRelease));
  }
}
