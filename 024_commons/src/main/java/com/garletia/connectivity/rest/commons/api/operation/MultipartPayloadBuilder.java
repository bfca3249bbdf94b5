package com.garletia.connectivity.rest.commons.api.operation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Builds a {@code multipart/form-data} body: the parts in the order they were added, each opened by the boundary
 * (the one set last) with its {@code Content-Disposition} and, when the content has one, its {@code Content-Type}.
 * A part without content is left out.
 */
public class MultipartPayloadBuilder {

  private static final String CRLF = "\r\n";

  private record Part(String name, String filename, TypedValue<InputStream> content) {}

  private final List<Part> parts = new ArrayList<>();
  private String boundary = UUID.randomUUID().toString();

  public MultipartPayloadBuilder addPart(String name, TypedValue<InputStream> content) {
    return addFilePart(name, null, content);
  }

  /**
   * A part whose {@code Content-Disposition} names the file it carries.
   */
  public MultipartPayloadBuilder addFilePart(String name, String filename, TypedValue<InputStream> content) {
    if (content != null && content.getValue() != null) {
      parts.add(new Part(name, filename, content));
    }
    return this;
  }

  public MultipartPayloadBuilder setBoundary(String boundary) {
    this.boundary = boundary;
    return this;
  }

  /**
   * The body, its parts read whole; typed {@code multipart/form-data} with the boundary.
   *
   * @throws UncheckedIOException when a part can not be read
   */
  public TypedValue<InputStream> build() {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try {
      for (Part part : parts) {
        StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
            .append("Content-Disposition: form-data; name=\"").append(part.name()).append('"');
        if (part.filename() != null) {
          head.append("; filename=\"").append(part.filename()).append('"');
        }
        MediaType mediaType = part.content().getDataType().getMediaType();
        if (mediaType != null && !MediaType.ANY.matches(mediaType)) {
          head.append(CRLF).append("Content-Type: ").append(mediaType.toRfcString());
        }
        body.write(head.append(CRLF).append(CRLF).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream stream = part.content().getValue()) {
          stream.transferTo(body);
        }
        body.write(CRLF.getBytes(StandardCharsets.UTF_8));
      }
      body.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new TypedValue<>(new ByteArrayInputStream(body.toByteArray()), DataType.builder().type(InputStream.class)
        .mediaType("multipart/form-data; boundary=" + boundary).build());
  }
}
