/*
 * Stand-in for the DataWeave parser: receives notifications of parsing phases. The stand-in
 * parses nothing, so it only exists to be handed to a TypeHelper.
 */
package org.mule.weave.v2.parser.phase.listener;

public class ParsingNotificationManager {
}
