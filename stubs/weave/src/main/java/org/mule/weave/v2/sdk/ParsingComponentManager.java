/*
 * Stand-in for the DataWeave SDK: the components a parse runs with. This stand-in parses nothing,
 * so it holds none.
 */
package org.mule.weave.v2.sdk;

public class ParsingComponentManager {
}
