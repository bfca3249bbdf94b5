/* Stand-in for the extension host API type I18nMessageFactory: only the members this project calls, written from its callers. */
package org.mule.runtime.api.i18n;

public class I18nMessageFactory {

  public static I18nMessage createStaticMessage(String message, Object... args) {
    return new I18nMessage(args.length == 0 ? message : String.format(message, args));
  }
}
