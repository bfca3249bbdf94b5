package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.CustomHandler;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingConfiguration;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.linkweave.api.interpreter.Content;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Result;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.data.ObjectMetadata;
import com.salesforce.dataconnectors.api.model.data.ObjectStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.core.io.SeekableStream;

/**
 * Downloads file content through the configured operation. The main purpose of this data
 * provider is to initiate and manage the files content download.
 */
@Slf4j
@AllArgsConstructor
public class FileContentProvider implements DataProvider<ObjectStream> {

  private final String connectorName;
  private final DataCloudModelInterpreter modelInterpreter;
  private final @Nullable Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
  private final OperationModel operationModel;
  private final @Nullable CustomHandler customHandler;
  private final RetryConfiguration retryConfiguration;
  private final RateLimitingPolicy rateLimitingPolicy;

  /**
   * Runs the download operation once, buffers the response body into a temporary file and passes
   * exactly one ObjectStream to the consumer. Every failure records a failure metric and surfaces
   * as a ConnectorException.
   */
  @Override
  public void execute(
      DataCloudConnection connection,
      DataCloudParameters parameters,
      Consumer<ObjectStream> recordConsumer)
      throws ConnectorException {
    var executionParameters =
        ExecutionParameters.builder()
            .connection(connection)
            .executableModel(operationModel)
            .parameters(parameters.getParameters())
            .customHandler(customHandler)
            .build();

    log.info("Downloading content for {}", parameters.getParameters());
    var startTime = System.currentTimeMillis();
    var executionFunction =
        ExecutionFunctionBuilder.<Result>builder(modelInterpreter)
            .build(ExecutionFunctionBuilder.FunctionName.OPERATION);

    var rateLimitingConfiguration =
        RateLimitingConfiguration.builder()
            .operationRateLimitConfigurations(rateLimitConfigurationModels)
            .connectionRateLimitConfigurations(connection.getConnectionModel().getRateLimitConfigurationModels())
            .build();

    var result =
        ExecutionUtils.execute(
            connectorName,
            executionFunction,
            executionParameters,
            connection,
            retryConfiguration,
            rateLimitingConfiguration,
            rateLimitingPolicy);

    // A failed result never reaches the try block below. Map errors report their "body" entry.
    // Other errors report the description, or the value's string form if there is no description.
    if (!result.isSuccess()) {
              var error = result.getErrorValue();
              String errorBody = null;
              if (error.getValue() instanceof Map<?, ?> errorMap) {
                var bodyObj = errorMap.get("body");
                errorBody = bodyObj != null ? bodyObj.toString() : null;
                log.error(
                    "Error while downloading file data for {} with error {}",
                    parameters.getParameters(),
                    errorBody);
              } else {
                log.error(
                    "Unsuccessful execution Error: {}{}Cause: {}",
                    error.getValue(),
                    System.lineSeparator(),
                    error.getDescription());
                errorBody =
                    error.getDescription().orElse(String.valueOf(error.getValue()));
              }
              var errorCategories = error.getCategories();
              // Categories are joined with commas, so ["A", "B"] gives "A,B". With no categories
              // the error kind is used instead.
              var errorType =
                  errorCategories.isEmpty()
                      ? error.getKind()
                      : String.join(",", errorCategories);
              recordDownloadFailure(startTime, errorType);
              var message =
                  String.format(
                      "File download failed: %s",
                      errorBody != null ? errorBody : error.getKind());
              throw new ConnectorException(message, ExceptionCategory.INTERNAL);
    }
    var response = result.getValue();

    // Variable for tracking the buffered file stream, cleaned up if any exception occurs before it's successfully
    // delivered.
    SelfDeletingFileInputStream bufferedStream = null;
    // Set once the response is closed after buffering, so the catch blocks do not close it a
    // second time.
    var responseClosed = false;
    try {
      // Response body is in the `body` property
      var responseValue = (Map<?, ?>) ((Content) response).get();
      var body = responseValue.get("body");
      // A missing body is treated as empty content
      if (body == null) {
        // A missing body becomes a zero-length stream, which delivers an empty file of size 0.
        body = SeekableStream.apply(new byte[0]);
      }

      if (!(body instanceof SeekableStream seekableStream)) {
        log.error(
            "Error while downloading file data for {}: Expected a SeekableStream but got '{}'",
            parameters.getParameters(),
            body);
        throw new ConnectorException(
            String.format(
                "File download failed: unexpected response type %s",
                body != null ? body.getClass().getName() : "null"),
            ExceptionCategory.INTERNAL);
      }

      // The body must be fully copied to disk before the response is closed, because closing first
      // would cut off the source stream.
      bufferedStream = SelfDeletingFileInputStream.from((InputStream) seekableStream);
      // Close the original response stream — data is now in the temp file on disk
      response.close();
      responseClosed = true;

      // The buffered content is named with a random identifier
      var fileName = UUID.randomUUID().toString();
      // Success metrics are recorded before the consumer runs. Once accepted, the buffered stream
      // and its temp file belong to the consumer, and this method does not close them on success.
      var fileSize = bufferedStream.size();
      ConnectorMetricsService.updateTimerAndCounter(
          MetricName.FILE_DOWNLOAD,
          startTime,
          "operation_name",
          operationModel.getName(),
          "success",
          "true");
      ConnectorMetricsService.updateCounter(
          MetricName.FILE_DOWNLOAD_BYTES,
          fileSize,
          "operation_name",
          operationModel.getName(),
          "success",
          "true");
      recordConsumer.accept(
          new ObjectStream(bufferedStream, new ObjectMetadata(fileName, fileSize, false)));
    } catch (ConnectorException e) {
      closeQuietly(bufferedStream);
      if (!responseClosed) {
        response.close();
      }
      recordDownloadFailure(startTime, e.getClass().getSimpleName());
      log.error("Failed to process file content", e);
      throw e;
    } catch (Exception e) {
      closeQuietly(bufferedStream);
      if (!responseClosed) {
        response.close();
      }
      recordDownloadFailure(startTime, e.getClass().getSimpleName());
      log.error("Failed to process file content", e);
      throw new ConnectorException(
          "File download failed: " + e.getMessage(),
          e,
          ExceptionCategory.INTERNAL);
    }
  }

  /**
   * Null is allowed because failures can happen before the stream is buffered. A close error is
   * swallowed so the original exception is the one that propagates.
   */
  private static void closeQuietly(@Nullable InputStream stream) {
    if (stream == null) {
      return;
    }
    try {
      stream.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Failure samples carry success=false plus an error_type tag, alongside the same operation_name
   * tag used for successes.
   */
  private void recordDownloadFailure(long startTime, String errorType) {
    ConnectorMetricsService.updateTimerAndCounter(
        MetricName.FILE_DOWNLOAD,
        startTime,
        "operation_name",
        operationModel.getName(),
        "success",
        "false",
        "error_type",
        errorType);
  }

  /**
   * A {@link InputStream} wrapper that buffers file content into a temporary file on disk and
   * deletes it when the stream is closed.
   */
  static class SelfDeletingFileInputStream extends FilterInputStream {
    private final Path tempFile;
    private final long size;
    /**
     * Makes close idempotent, so a second close neither reopens the stream nor deletes the file
     * again.
     */
    private volatile boolean closed;

    private SelfDeletingFileInputStream(Path tempFile, long size) throws IOException {
      super(Files.newInputStream(tempFile));
      this.tempFile = Objects.requireNonNull(tempFile, "tempFile");
      this.size = size;
    }

    /**
     * Creates a new {@link SelfDeletingFileInputStream} that eagerly copies the given source
     * stream into a temporary file on disk.
     *
     * @param source the source stream to read data from; must be non-null.
     * @return a new {@link SelfDeletingFileInputStream} backed by a temporary file.
     * @throws IOException if an I/O error occurs creating the temp file or copying the data.
     */
    public static SelfDeletingFileInputStream from(InputStream source) throws IOException {
      Objects.requireNonNull(source, "source");
      // The empty temp file exists from here on. Every failure path below must delete it.
      Path tempFile = Files.createTempFile("dc-content-buffer-", ".tmp");
      try {
        // REPLACE_EXISTING is required because createTempFile has already created the file.
        // Without it, Files.copy throws FileAlreadyExistsException. The returned byte count
        // becomes the reported size.
        long size = Files.copy(source, tempFile, StandardCopyOption.REPLACE_EXISTING);
        return new SelfDeletingFileInputStream(tempFile, size);
      } catch (Throwable t) {
        cleanupQuietly(tempFile);
        throw t;
      }
    }

    /**
     * Returns the size of the buffered content in bytes.
     *
     * @return the size of the buffered content in bytes.
     */
    public long size() {
      return size;
    }

    /**
     * Returns the temporary file backing this stream.
     *
     * @return the temporary {@link Path} backing this stream.
     */
    public Path tempFile() {
      return tempFile;
    }

    /**
     * The temp file is deleted even when closing the underlying stream fails. That close failure
     * is rethrown only after the deletion.
     */
    @Override
    public void close() throws IOException {
      if (closed) {
        return;
      }
      closed = true;
      IOException closeException = null;
      try {
        super.close();
      } catch (IOException e) {
        closeException = e;
      } finally {
        cleanupQuietly(tempFile);
      }
      if (closeException != null) {
        throw closeException;
      }
    }

    /**
     * deleteIfExists makes a file that is already gone a no-op.
     */
    private static void cleanupQuietly(Path file) {
      try {
        Files.deleteIfExists(file);
      } catch (IOException ignored) {
        // Best-effort cleanup.
      }
    }
  }
}
