/*
 * Turns an object into flat rows keyed by paths joined with a separator. The item is converted to
 * a map by an ObjectMapper built per instance with the configured date formats. flatten then walks
 * its entries recursively: nested maps merge into every current row, lists either fan rows out per
 * element or are written as JSON text, and scalars are kept only when their path is in fieldList.
 * Each helper takes the current rows and returns the replacement set that flatten carries on to
 * the next entry.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
public final class ObjectFlattener {

  private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
  private static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  private final ObjectMapper objectMapper;

  public ObjectFlattener(@Nullable Map<String, String> dateFormats) {
    this.objectMapper = createObjectMapper(dateFormats);
  }

  public List<Map<String, Object>> flattenObject(
      Object item, List<String> fieldList, String separator, boolean processArrayAsText) {

    List<Map<String, Object>> flattenedList = new ArrayList<>();

    try {
      // Goes through Jackson serialization, so date values arrive as strings in the configured
      // patterns; an item that cannot become a map throws IllegalArgumentException.
      Map<String, Object> map = objectMapper.convertValue(item, Map.class);
      flatten(
          map,
          new LinkedHashMap<>(),
          null,
          flattenedList,
          fieldList,
          separator,
          processArrayAsText,
          objectMapper);
    } catch (IllegalArgumentException e) {
      // On that failure the error is only logged and an empty list is returned.
      log.error("Error flattening object: {}", e.getMessage());
    }
    return flattenedList;
  }

  /**
   * Creates an ObjectMapper configured with date format patterns.
   *
   * @param dateFormats map of data type names to their date format patterns (e.g., "date" ->
   *     "yyyy-MM-dd", "date-time" -> "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
   * @return configured ObjectMapper with JavaTimeModule
   */
  private ObjectMapper createObjectMapper(@Nullable Map<String, String> dateFormats) {
    String datePattern =
        dateFormats != null ? dateFormats.getOrDefault("date", DEFAULT_DATE_PATTERN) : DEFAULT_DATE_PATTERN;
    String dateTimePattern =
        dateFormats != null
            ? dateFormats.getOrDefault("date-time", DEFAULT_DATE_TIME_PATTERN)
            : DEFAULT_DATE_TIME_PATTERN;

    // Java 8 date/time types do not accept zone/offset patterns
    String localDateTimePattern = stripTimezoneFromPattern(dateTimePattern);

    JavaTimeModule javaTimeModule = new JavaTimeModule();
    javaTimeModule.addSerializer(LocalDate.class, new LocalDateSerializer(DateTimeFormatter.ofPattern(datePattern)));
    // With the default pattern, LocalDateTime uses "yyyy-MM-dd'T'HH:mm:ss.SSS" while ZonedDateTime
    // keeps the trailing Z offset.
    javaTimeModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(localDateTimePattern)));
    javaTimeModule.addSerializer(ZonedDateTime.class, new ZonedDateTimeSerializer(DateTimeFormatter.ofPattern(dateTimePattern)));

    // Without this, Jackson would still write these dates as timestamps despite the formatters.
    return JsonMapper.builder()
        .addModule(javaTimeModule)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .build();
  }

  /**
   * Strips timezone tokens from a date-time pattern to make it compatible with Java 8 date/time types.
   * Removes 'X'/'x' (ISO-8601 offsets) and 'Z'/'z' (zone names/offsets) tokens.
   *
   * @param dateTimePattern the original pattern
   * @return pattern without timezone-related tokens
   */
  private static String stripTimezoneFromPattern(String dateTimePattern) {
    // Example: "yyyy-MM-dd HH:mm z" becomes "yyyy-MM-dd HH:mm"; trim drops the space left before
    // the removed token.
    return dateTimePattern.replaceAll("[XxZz]+", "").trim();
  }

  /**
   * Appends to flattenedList every row built from map, starting from currentFlattened, which is
   * modified directly rather than copied.
   */
  private static void flatten(
      Map<String, Object> map,
      Map<String, Object> currentFlattened,
      @Nullable String parentKey,
      List<Map<String, Object>> flattenedList,
      List<String> fieldList,
      String separator,
      boolean processArrayAsText,
      ObjectMapper objectMapper) {

    List<Map<String, Object>> newRecords = new ArrayList<>();
    // The starting row itself is the first entry, so scalars seen before any list or map land in
    // it and are copied into later fan-out rows.
    newRecords.add(currentFlattened);

    for (Map.Entry<String, Object> entry : map.entrySet()) {

      // Top-level keys have no parent, so "a" holding {"b": 2} with separator "_" yields the path
      // "a_b".
      String key = (parentKey != null ? parentKey + separator : "") + entry.getKey();
      Object value = entry.getValue();

      // Object preprocessing to determine the type of the value
      // and flatten the value accordingly
      if (value instanceof Map) {
        newRecords =
            flattenMapItems(
                newRecords,
                (Map<String, Object>) value,
                key,
                fieldList,
                separator,
                processArrayAsText,
                objectMapper);
      } else if (value instanceof List) {
        if (processArrayAsText) {
          // The same input as text yields one row whose tags value is the JSON string ["x","y"].
          newRecords =
              flattenListItemAsText((List<?>) value, newRecords, key, objectMapper);
        } else {
          // Example: {"id": 1, "tags": ["x", "y"]} with fieldList [id, tags] yields rows {id: 1,
          // tags: x} and {id: 1, tags: y}.
          newRecords =
              flattenListItems(
                  (List<?>) value,
                  newRecords,
                  key,
                  fieldList,
                  separator,
                  processArrayAsText,
                  objectMapper);
        }
      } else {
        // Scalar values are kept only when the field was requested
        for (Map<String, Object> recordItem : newRecords) {
          // Runs over every current row, so a scalar after a list reaches all rows that list
          // produced; only leaf paths can match fieldList.
          if (fieldList.contains(key)) {
            recordItem.put(key, value);
          }
        }
      }
    }
    // In recursive calls this list is the helper's child list, which the helper then returns as
    // the new row set.
    flattenedList.addAll(newRecords);
  }

  private static List<Map<String, Object>> flattenListItems(
      List<?> value,
      List<Map<String, Object>> newRecords,
      String key,
      List<String> fieldList,
      String separator,
      boolean processArrayAsText,
      ObjectMapper objectMapper) {

    List<Map<String, Object>> flattenedChildren;

    flattenedChildren = new ArrayList<>();
    if (!value.isEmpty()) {
      // Rows multiply: two elements over three current rows give six rows, element by element.
      for (Object listItem : value) {

        for (Map<String, Object> recordItem : newRecords) {
          // Each element gets its own copy so values from one element never leak into another's
          // row.
          Map<String, Object> newRecord = new LinkedHashMap<>(recordItem);

          if (listItem instanceof Map) {
            flatten(
                (Map<String, Object>) listItem,
                newRecord,
                key,
                flattenedChildren,
                fieldList,
                separator,
                processArrayAsText,
                objectMapper);
          } else {
            if (fieldList.contains(key)) {
              newRecord.put(key, listItem);
            }
            // Added even when the path is not requested, so unrequested scalar elements still
            // multiply the rows.
            flattenedChildren.add(newRecord);
          }
        }
      }
    } else {
      // An empty list keeps one copy per current row instead of dropping them all, with the path
      // set to null when requested.
      for (Map<String, Object> recordItem : newRecords) {
        Map<String, Object> newRecord = new LinkedHashMap<>(recordItem);

        if (fieldList.contains(key)) {
          newRecord.put(key, null);
        }
        flattenedChildren.add(newRecord);
      }
    }
    return flattenedChildren;
  }

  @SneakyThrows
  private static List<Map<String, Object>> flattenListItemAsText(
      List<?> value,
      List<Map<String, Object>> newRecords,
      String key,
      ObjectMapper objectMapper) {

    List<Map<String, Object>> flattenedChildren;

    flattenedChildren = new ArrayList<>();
    if (!value.isEmpty()) {
      for (Map<String, Object> recordItem : newRecords) {
        Map<String, Object> newRecord = new LinkedHashMap<>(recordItem);
        // Written without consulting fieldList, so the JSON text appears even for unrequested
        // paths.
        newRecord.put(key, objectMapper.writeValueAsString(value));
        flattenedChildren.add(newRecord);
      }
    } else {
      for (Map<String, Object> recordItem : newRecords) {
        Map<String, Object> newRecord = new LinkedHashMap<>(recordItem);

        newRecord.put(key, null);
        flattenedChildren.add(newRecord);
      }
    }
    return flattenedChildren;
  }

  private static List<Map<String, Object>> flattenMapItems(
      List<Map<String, Object>> newRecords,
      Map<String, Object> value,
      String key,
      List<String> fieldList,
      String separator,
      boolean processArrayAsText,
      ObjectMapper objectMapper) {

    List<Map<String, Object>> flattenedChildren;

    flattenedChildren = new ArrayList<>();
    // A nested map can still return several rows per current row when it contains lists.
    for (Map<String, Object> recordItem : newRecords) {
      Map<String, Object> newRecord = new LinkedHashMap<>(recordItem);

      flatten(
          value,
          newRecord,
          key,
          flattenedChildren,
          fieldList,
          separator,
          processArrayAsText,
          objectMapper);
    }
    return flattenedChildren;
  }
}
