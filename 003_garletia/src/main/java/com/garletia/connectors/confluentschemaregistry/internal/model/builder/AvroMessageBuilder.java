/*
 * Encodes Avro data in one of two shapes chosen at construction. The id strategy writes a single
 * record as a zero magic byte, a four-byte schema id and the record's Avro binary. The schema
 * strategy takes a byte array of such framed records, decodes each one with the set schema and
 * rewrites them all as an Avro container file. The setters fill shared fields and return the
 * builder for chaining, so callers set the schema, id, record or message before calling build. The
 * schema text is parsed again whenever it is needed, and getSchemaDefinition wraps the same text
 * in a JSON body.
 */
package com.garletia.connectors.confluentschemaregistry.internal.model.builder;

import com.garletia.connectors.confluentschemaregistry.internal.error.exception.DeserializationException;
import com.garletia.connectors.confluentschemaregistry.internal.error.exception.InvalidSchemaException;
import com.garletia.connectors.confluentschemaregistry.internal.error.exception.UnableToDeserializeException;
import com.garletia.connectors.confluentschemaregistry.internal.util.ByteArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Supplier;

import org.apache.avro.Schema;
import org.apache.avro.SchemaParseException;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

public class AvroMessageBuilder {

  protected static final byte MAGIC_BYTE = 0x0;
  protected static final int ID_SIZE = 4;
  /**
   * Header length before each record's Avro data: one magic byte plus the four id bytes of
   * ID_SIZE.
   */
  private static final int MAGIC_BYTE_AND_ID_SUM = 5;
  private static final EncoderFactory encoderFactory = EncoderFactory.get();

  private static final String SAVE_SCHEMA_BODY_TEMPLATE = "{\"schema\": \"%s\"}";
  private static final String ESCAPED_QUOTE = "\"";
  private static final String DOUBLE_ESCAPED_QUOTE = "\\\"";

  private String subject;

  private Object record;
  private byte[] message;
  private Integer schemaId;
  private String messageSchema;
  private Supplier<byte[]> strategy;

  /**
   * Only checks the byte: any value other than zero throws UnableToDeserializeException, and
   * nothing is stored.
   */
  public AvroMessageBuilder withMagicMByte(byte magicByte) {
    if (magicByte != MAGIC_BYTE) {
      throw new UnableToDeserializeException("Not a valid avro file.");
    }
    return this;
  }
  private enum Strategy {
    EMBED_ID, EMBED_SCHEMA;
  }

  public static AvroMessageBuilder getIdBuilder() {
    return new AvroMessageBuilder(Strategy.EMBED_ID);
  }

  public static AvroMessageBuilder getSchemaBuilder() {
    return new AvroMessageBuilder(Strategy.EMBED_SCHEMA);
  }

  private AvroMessageBuilder(Strategy strategy) {
    // The strategy is fixed here as a method reference, so build() never checks again which kind
    // of builder this is.
    this.strategy = Strategy.EMBED_ID.equals(strategy) ? this::buildMessageWithId : this::buildMessageWithSchema;
  }

  public AvroMessageBuilder withObject(Object record) {
    this.record = record;
    return this;
  }

  public AvroMessageBuilder withSchemaId(Integer schemaId) {
    this.schemaId = schemaId;
    return this;
  }

  public AvroMessageBuilder withSubject(String subject) {
    this.subject = subject;
    return this;
  }

  public AvroMessageBuilder withSchema(String schema) {
    this.messageSchema = schema;
    // Parsing at set time makes a malformed schema fail here as InvalidSchemaException rather than
    // later inside build; a null schema is stored without any check.
    validateSchema();
    return this;
  }

  private Schema getSchema() {
    return new Schema.Parser().parse(messageSchema);
  }

  private void validateSchema() {
    if (this.messageSchema != null) {
      try {
        getSchema();
      } catch (SchemaParseException e) {
        throw new InvalidSchemaException(e);
      }
    }
  }

  public AvroMessageBuilder withMessage(byte[] message) {
    this.message = message;
    return this;
  }

  public String getSubject() {
    return subject;
  }

  public Integer getSchemaId() {
    return schemaId;
  }

  public Object getRecord() {
    return record;
  }

  public String getMessageSchema() {
    return messageSchema;
  }

  /**
   * Escapes each double quote as backslash-quote so the schema can sit inside a JSON string, for
   * example {"type":"int"} becomes {"schema": "{\"type\":\"int\"}"}. It throws if no schema has
   * been set.
   */
  public TypedValue<InputStream> getSchemaDefinition() {
    return new TypedValue(new ByteArrayInputStream(
        String.format(SAVE_SCHEMA_BODY_TEMPLATE, messageSchema.replace(ESCAPED_QUOTE, DOUBLE_ESCAPED_QUOTE)).getBytes()),
        DataType.JSON_STRING);
  }

  private byte[] buildMessageWithId() {
    // A missing record yields an empty array instead of a framed message.
    if (record == null) {
      return new byte[0];
    }
    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      out.write(MAGIC_BYTE);
      // ByteBuffer writes big-endian, so id 7 becomes 00 00 00 07 after the magic byte; a null
      // schemaId fails on unboxing and, like any write error, is rethrown as
      // DeserializationException.
      out.write(ByteBuffer.allocate(ID_SIZE).putInt(schemaId).array());
      // The direct encoder writes straight to the stream, and the flush below still runs before
      // the bytes are read out.
      BinaryEncoder encoder = encoderFactory.directBinaryEncoder(out, null);
      DatumWriter<Object> writer = new GenericDatumWriter<>(getSchema());
      writer.write(record, encoder);
      encoder.flush();

      return out.toByteArray();
    } catch (IOException | RuntimeException e) {
      throw new DeserializationException("Error deserializing Avro message", e);
    }
  }

  private byte[] buildMessageWithSchema() {
    Schema schema = new Schema.Parser().parse(this.messageSchema);

    DatumReader<GenericRecord> datumReader = new GenericDatumReader<>(schema);
    // Each chunk returned is expected to start with the five-byte header that the decoder below
    // skips.
    List<byte[]> recordsMessages = ByteArrayUtils.splitByteArray(message, MAGIC_BYTE, getSchemaId());

    List<GenericRecord> records = new ArrayList<>();

    // Every chunk is decoded before anything is written, so one bad record leaves no partial
    // output; a 12-byte chunk, for example, is read from offset 5 for 7 bytes.
    for (byte[] recordMessage : recordsMessages) {

      // Skip the magic byte and the schema id preceding each record
      BinaryDecoder binaryDecoder = DecoderFactory.get()
          .binaryDecoder(recordMessage, MAGIC_BYTE_AND_ID_SUM, recordMessage.length - MAGIC_BYTE_AND_ID_SUM, null);

      try {
        GenericRecord record = datumReader.read(null, binaryDecoder);
        records.add(record);
      } catch (Exception e) {
        // Any decode failure, including a schema mismatch, surfaces as DeserializationException
        // carrying its cause and stops the whole batch.
        throw new DeserializationException("Error deserializing Avro message", e);
      }
    }

    DatumWriter<Object> datumWriter = new GenericDatumWriter<>();
    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      // create writes the container header together with the schema, so the output describes
      // itself; the return below copies the flushed bytes before try-with-resources closes the
      // writer.
      try (DataFileWriter<Object> dataFileWriter = new DataFileWriter<>(datumWriter)) {
        dataFileWriter.create(schema, out);

        ListIterator<GenericRecord> recordIterator = records.listIterator();
        while (recordIterator.hasNext()) {
          dataFileWriter.append(recordIterator.next());
        }
        dataFileWriter.flush();
        return out.toByteArray();
      }
    } catch (IOException e) {
      // Write failures surface as UnableToDeserializeException, while decode failures above
      // surface as DeserializationException.
      throw new UnableToDeserializeException("Failed to write avro message.", e);
    }
  }

  /**
   * Runs whichever encoding the constructor picked; the fields that encoding reads must already be
   * set.
   */
  public byte[] build() {
    return strategy.get();
  }
}
