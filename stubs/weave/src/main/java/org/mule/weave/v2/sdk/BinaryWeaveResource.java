/*
 * Stand-in for the DataWeave SDK: a precompiled module.
 */
package org.mule.weave.v2.sdk;

public interface BinaryWeaveResource {

  String url();

  byte[] content();
}
