package com.garletia.connectivity.rest.commons.api.source;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.source.PollContext;

/**
 * Interface that defines the algorithm to deal with the following aspects:
 * <p>
 * <ul>
 * <li>Extract from a given page the list of items; </li>
 * <li>Extract the Watermark value of as given item or a whole page; </li>
 * <li>Extract a unique identity for each item received.</li>
 * </ul>
 *
 */
public interface RestPollingSourceStrategy<S extends Serializable, A> {

    /**
     * Determines the watermark value of a given item. It is used
     * to avoid retrieving duplicate items in consecutive polls
     *
     * @param lastWatermark the last Watermark returned by the previous poll cycle
     * @param item          a given item
     * @return the watermark value of the item
     */
    S getItemWatermark(Optional<S> lastWatermark, TypedValue<String> fullResponse, TypedValue<String> item);

    /**
     * Determines a unique identity for the items received
     */
    String getItemIdentity(Optional<S> lastWatermark, TypedValue<String> fullResponse, TypedValue<String> item);

    /**
     * The extraction process of the raw page item to TypedValues of string to avoid the consumption of the stream more than one time.
     *
     * @param lastWatermark last stored value of the watermark.
     * @param fullResponse  raw response from the endpoint request.
     */
    List<TypedValue<String>> extractItems(Optional<S> lastWatermark, TypedValue<String> fullResponse,
                                          int statusCode,
                                          String reasonPhrase,
                                          MultiMap<String, String> headers);

    /**
     * Function to determine the last watermark value. Sources defines an auto-generated storage that stores the last
     * value processed after the callback commit to let Mule to ignore previous items.
     *
     * @return Function to get the Watermark from a pool context
     */
    Function<PollContext<InputStream, A>, Optional<S>> getLastWatermark();

    /**
     * Returns a reference of the attributes of a specific item
     */
    A getItemAttributes(int statusCode, String reasonPhrase, MultiMap<String, String> headers, TypedValue<String> item);

}
