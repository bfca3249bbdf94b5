/*
 * Writes YAML text line by line onto a wrapped Writer, starting each line with two spaces for each
 * current indentation level. Callers nest mappings either by calling addIndentation and
 * removeIndentation themselves or by passing a callback to block, which writes the key line,
 * raises the level while the callback runs and lowers it afterwards. Single-line values pass
 * through escapeValue, and values containing the platform line separator become literal block
 * scalars. The indentation level is the only mutable state, and every write reads it.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>This class simplifies writing a YAML on a {@link Writer}.</p>
 * <p>Although it provides some level of validation, no guarantees are made that it will generate a valid result. As a
 * simple example: an indented block will be rendered correctly, even if it wasn't valid.</p>
 */
class YamlWriter
{

    private static final char INDENTATION_VALUE = ' ';
    private static final int INDENTATION_MULTIPLIER = 2;
    private static final String COMMENT_VALUE = "#";

    /**
     * Matches the two characters, double quote and backslash, that need a backslash in front of
     * them inside a double-quoted YAML scalar.
     */
    public static final Pattern YAML_ESCAPED_IN_DOUBLE_QUOTES_PATTERN = Pattern.compile("[\"\\\\]");
    private static final String WHITE_SPACE = " ";
    //Strings containing any of these combinations will need to be escaped
    private static final Pattern NEEDS_ESCAPING_PATTERN = Pattern.compile("[\\[\\]#:{}\"'><,?@*=!%]");
    private final Writer writer;
    /**
     * Number of nesting levels, kept at zero or above by removeIndentation; each level becomes two
     * spaces.
     */
    private int indentationLevel = 0;

    public YamlWriter(Writer writer)
    {
        this.writer = writer;
    }

    public YamlWriter addIndentation()
    {
        indentationLevel++;
        return this;
    }

    public YamlWriter removeIndentation()
    {
        if (indentationLevel == 0)
        {
            throw new IllegalStateException("Can't have negative indentation");
        }
        indentationLevel--;
        return this;
    }

    public void block(@NotNull String name, @NotNull ThrowingRunnable runnable) throws IOException
    {
        addKeyLine(name);
        addIndentation();
        try
        {
            // The callback may throw checked exceptions: IOException and unchecked ones pass
            // through unchanged, and any other checked exception is wrapped in a RuntimeException
            // because block declares only IOException.
            runnable.run();
        }
        catch (IOException | RuntimeException e)
        {
            //We let them pass...
            throw e;
        }
        catch (Exception e)
        {
            // ... and we wrap this one
            throw new RuntimeException(e);
        }
        removeIndentation();
    }

    public YamlWriter addKeyLine(@NotNull String key) throws IOException
    {
        // Writes a bare "key:" line, the parent of a nested block.
        return addKeyLine(key, null);
    }

    public YamlWriter addKeyLine(@NotNull String key, String comment) throws IOException
    {
        appendIndentationString(this.writer);
        addKeyValueCommentLine(key, null, comment);
        this.writer.append(System.lineSeparator());
        return this;
    }

    public YamlWriter addKeyValueLineIfNotEmpty(@NotNull String key, Object value) throws IOException
    {
        return addKeyValueLineIfNotEmpty(key, value, null);
    }

    public YamlWriter addKeyValueLineIfNotEmpty(@NotNull String key, Object value, String comment) throws IOException
    {
        // Null values, and values whose toString is empty or only whitespace (such as "  "),
        // produce no line at all.
        if (value == null || StringUtils.isBlank(value.toString()))
        {
            return this;
        }
        return addKeyValueLine(key, value, comment);
    }

    public YamlWriter addKeyValueLine(@NotNull String key, Object value) throws IOException
    {
        return addKeyValueLine(key, value, null);
    }

    public YamlWriter addKeyValueLine(@NotNull String key, Object value, String comment) throws IOException
    {
        appendIndentationString(this.writer);
        addKeyValueCommentLine(key, value, comment);
        this.writer.append(System.lineSeparator());
        return this;
    }

    private void addKeyValueCommentLine(@NotNull String key, Object value, String comment) throws IOException
    {
        this.writer.append(key).append(':');
        // The plain addKeyValueLine still writes "key:" when the value is null or blank.
        if (value != null)
        {
            String stringValue = value.toString();
            if (StringUtils.isNotBlank(stringValue))
            {
                this.writer.append(WHITE_SPACE);
                addValueString(stringValue);
            }
        }
        if (StringUtils.isNotBlank(comment))
        {
            // The comment text follows '#' with no space, as in "name: x #note".
            this.writer.append(WHITE_SPACE).append(COMMENT_VALUE).append(comment);
        }
    }

    private void addValueString(String value) throws IOException
    {
        // Only the exact platform separator counts, so on a system using "\r\n" a value containing
        // only "\n" takes the single-line path.
        if (value.contains(System.lineSeparator()))
        {
            // Multi-line values are written as a literal block scalar, one level deeper
            StringBuilder valueLine = new StringBuilder("|");
            valueLine.append(System.lineSeparator());
            // The level is raised temporarily so block lines sit one level deeper than their key,
            // and it is restored before writing.
            addIndentation();
            String[] lines = value.split(System.lineSeparator());
            for (String line : lines)
            {
                if (!line.isEmpty())
                {
                    // Leading whitespace is stripped from each line, and empty lines stay empty.
                    valueLine.append(getIndentationString()).append(line.replaceAll("^\\s+", ""));
                }
                valueLine.append(System.lineSeparator());
            }
            // Drops the final separator because the calling method appends its own. At level 0,
            // "a\nb" becomes "|\n  a\n  b".
            valueLine.delete(valueLine.lastIndexOf(System.lineSeparator()), valueLine.length());
            removeIndentation();
            this.writer.append(valueLine.toString());
        }
        else
        {
            this.writer.append(escapeValue(value));
        }
    }

    /**
     * <p>Escapes the specified string if it contains characters that would make it interpreted differently if not
     * escaped in YAML.</p>
     *
     * @param value the string to escape.
     * @return the value, escaped if necessary.
     */
    static String escapeValue(String value)
    {
        // Any flagged character wraps the whole value in double quotes. For example, a:b becomes
        // "a:b", and a"b, which contains a flagged quote, becomes "a\"b".
        if (NEEDS_ESCAPING_PATTERN.matcher(value).find())
        {
            StringBuffer sb = new StringBuffer(value.length() + 16).append("\"");
            Matcher m = YAML_ESCAPED_IN_DOUBLE_QUOTES_PATTERN.matcher(value);
            while (m.find())
            {
                // The Java literal is the replacement \\$0, which inserts a literal backslash
                // followed by the matched character.
                m.appendReplacement(sb, "\\\\$0");
            }
            m.appendTail(sb);
            return sb.append('"').toString();
        }
        else
        {
            return value;
        }
    }

    /**
     * The line is written as given, after the indentation, with no escaping.
     */
    public YamlWriter addLine(String line) throws IOException
    {
        appendIndentationString(this.writer);
        this.writer.append(line).append(System.lineSeparator());
        return this;
    }

    private String getIndentationString() throws IOException
    {
        StringWriter sw = new StringWriter();
        appendIndentationString(sw);
        return sw.toString();
    }

    private void appendIndentationString(Writer writer) throws IOException
    {
        // Level 3 gives 6 spaces.
        for (int i = 0; i < indentationLevel * INDENTATION_MULTIPLIER; i++)
        {
            writer.write(INDENTATION_VALUE);
        }
    }

    @FunctionalInterface
    interface ThrowingRunnable
    {
        void run() throws Exception;
    }


}
