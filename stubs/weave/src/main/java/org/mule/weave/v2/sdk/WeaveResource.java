/*
 * Stand-in for the DataWeave SDK: the source text of a module.
 */
package org.mule.weave.v2.sdk;

public interface WeaveResource {

  String url();

  String content();

  /** A resource for a script that comes from no file. */
  static WeaveResource anonymous(String content) {
    return apply(org.mule.weave.v2.parser.ast.variables.NameIdentifier.ANONYMOUS_NAME().name(), content);
  }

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
