/*
 * Stand-in for the DataWeave SDK: the source text of a module.
 */
package org.mule.weave.v2.sdk;

public interface WeaveResource {

  String url();

  String content();

  static WeaveResource apply(String url, String content) {
    return new WeaveResource() {
      @Override
      public String url() {
        return url;
      }

      @Override
      public String content() {
        return content;
      }
    };
  }
}
