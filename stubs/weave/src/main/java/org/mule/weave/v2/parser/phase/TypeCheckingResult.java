/*
 * Stand-in for the DataWeave parser: the result of type checking a parsed resource. The stand-in
 * type checks nothing, so no instance is ever made.
 */
package org.mule.weave.v2.parser.phase;

public class TypeCheckingResult<T> {
}
