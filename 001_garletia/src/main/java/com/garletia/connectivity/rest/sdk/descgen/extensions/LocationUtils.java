/*
 * Converts source locations from two models into DescriptorElementLocation values, each holding a
 * file name plus a start and end Position. Both overloads are pure static mappings with no shared
 * state. The Location overload shifts columns by one, while the APILocation overload copies line
 * and column as given.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.Position;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APILocation;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIPosition;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.mulesoft.common.client.lexical.PositionRange;

public class LocationUtils {

  @NotNull
  @Contract(value = "_ -> new", pure = true)
  public static DescriptorElementLocation toDescriptorElementLocation(@NotNull Location location) {
    PositionRange range = location.getRange();
    return new DescriptorElementLocation(
        location.getFileName(),
        // This '+1' is because the location adapter work with starting line and column 0 and the descriptor uses sublime ways
        // to display line and column numbers.
        new Position(range.lineFrom(), range.columnFrom() + 1),
        new Position(range.lineTo(), range.columnTo() + 1)
    );
  }

  @NotNull
  @Contract(value = "_ -> new", pure = true)
  public static DescriptorElementLocation toDescriptorElementLocation(@NotNull APILocation location) {
    return new DescriptorElementLocation(
        location.getFileName(),
        toAMFLoaderPosition(location.getStart()),
        toAMFLoaderPosition(location.getEnd())
    );
  }

  /**
   * Copies line and column with no offset, unlike the Location overload, which adds one to each
   * column.
   */
  private static Position toAMFLoaderPosition(APIPosition position) {
    return new Position(position.getLine(), position.getColumn());
  }

}
