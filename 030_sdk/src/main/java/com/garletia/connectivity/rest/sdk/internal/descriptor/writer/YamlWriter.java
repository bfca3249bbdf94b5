/*
 * Builds YAML text line by line in an internal StringBuilder, with a current indentation level
 * that callers raise and lower around nested blocks. Every add method appends one full line and
 * returns this, so calls chain. The order of calls sets the order of lines. Values with no line
 * break are single-quoted when needed, and values containing the system line separator become
 * literal blocks. toString returns everything written so far; nothing is ever cleared.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class YamlWriter {
  private static final String INDENTATION_VALUE = " ";
  private static final int INDENTATION_MULTIPLIER = 2;
  private static final String COMMENT_VALUE = "#";
  private static final String QUOTE_VALUE = "'";
  private static final String ESCAPED_QUOTE_VALUE = "''";
  private static final String WHITE_SPACE = " ";
  /**
   * A value containing any of [ ] # : { } " ' > ? or @ is wrapped in single quotes by escapeValue.
   */
  private static final Pattern NEEDS_ESCAPING_PATTERN =
      Pattern.compile("[\\[\\]\\#\\:\\{\\}\\\"\\'\\>\\?\\@]");

  private final StringBuilder stringBuilder = new StringBuilder();
  /**
   * Each level becomes two spaces in getIndentationString. For example, level 3 prefixes lines
   * with six spaces.
   */
  private int indentationLevel = 0;

  public YamlWriter addIndentation() {
    indentationLevel++;
    return this;
  }

  public YamlWriter removeIndentation() {
    indentationLevel--;
    // Clamping keeps extra removeIndentation calls from pushing the level below zero, so
    // unbalanced calls stop at no indentation.
    if (indentationLevel < 0) indentationLevel = 0;
    return this;
  }

  public YamlWriter addKeyLine(@NotNull String key) {
    return addKeyLine(key, null);
  }

  public YamlWriter addKeyLine(@NotNull String key, String comment) {
    return addLine(buildKeyValueCommentLine(key, null, comment));
  }

  /**
   * Skips null, empty and whitespace-only values, so no bare "key:" line is written.
   * addKeyValueLine would write one in that case.
   */
  public YamlWriter addKeyValueLineIfNotEmpty(@NotNull String key, String value) {
    if (StringUtils.isNotBlank(value)) return addKeyValueLine(key, value, null);
    else return this;
  }

  public YamlWriter addKeyValueLine(@NotNull String key, String value) {
    return addKeyValueLine(key, value, null);
  }

  public YamlWriter addKeyValueLine(@NotNull String key, String value, String comment) {
    return addLine(buildKeyValueCommentLine(key, value, comment));
  }

  /**
   * Assembles key, colon, optional value and optional comment. For example, key "name", value
   * "a:b" and comment "c" give "name: 'a:b' #c". No space is inserted after the comment sign.
   */
  private String buildKeyValueCommentLine(@NotNull String key, String value, String comment) {
    String line = key + ":";
    if (StringUtils.isNotBlank(value)) line += (WHITE_SPACE + buildValueString(value));
    if (StringUtils.isNotBlank(comment)) line += (WHITE_SPACE + COMMENT_VALUE + comment);
    return line;
  }

  private String buildValueString(String value) {
    // Only the platform line separator triggers block style. The value is then written as "|"
    // followed by one line per source line.
    if (value.contains(System.lineSeparator())) {
      StringBuilder valueLine = new StringBuilder();
      valueLine.append("|").append(System.lineSeparator());
      // Raises the level for the duration of the block, so the body sits one level deeper than the
      // key. It must stay paired with the removeIndentation below, or every later line shifts.
      addIndentation();
      // String.split drops trailing empty strings, so blank lines at the end of the value are
      // lost. Blank lines in the middle are kept as empty lines with no indentation.
      String[] lines = value.split(System.lineSeparator());
      for (String line : lines) {
        // Leading whitespace is removed and replaced by the block indentation. At level 1, the
        // value "a" + separator + "  b" becomes "|", then "    a", then "    b".
        if (!line.isEmpty()) valueLine.append(getIndentationString())
            .append(line.replaceAll("^\\s+", "")); // strip leading whitespace
        valueLine.append(System.lineSeparator());
      }
      // Every line above appended a separator, so one always exists here. It is removed because
      // addLine adds its own separator to the whole entry.
      valueLine.delete(valueLine.lastIndexOf(System.lineSeparator()), valueLine.length());
      removeIndentation();
      return valueLine.toString();
    } else {
      return escapeValue(value);
    }
  }

  /**
   * Inside single quotes, YAML writes a quote as two quotes. For example, it's becomes 'it''s'.
   * Values without special characters are returned as they are.
   */
  private String escapeValue(String value) {
    if (NEEDS_ESCAPING_PATTERN.matcher(value).find()) return QUOTE_VALUE
        + value.replace(QUOTE_VALUE, ESCAPED_QUOTE_VALUE) + QUOTE_VALUE;
    return value;
  }

  public YamlWriter addLine(String line) {
    stringBuilder.append(getIndentationString()).append(line)
        .append(System.lineSeparator());
    return this;
  }

  /**
   * Rebuilt on every call from the current level, so a change of level affects only lines added
   * afterwards.
   */
  private String getIndentationString() {
    StringBuilder indentationString = new StringBuilder();
    for (int level = 0; level < indentationLevel; level++) {
      for (int i = 0; i < INDENTATION_MULTIPLIER; i++) {
        indentationString.append(INDENTATION_VALUE);
      }
    }
    return indentationString.toString();
  }

  @Override
  public String toString() {
    return stringBuilder.toString();
  }
}
