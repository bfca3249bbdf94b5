package com.garletia.connectivity.rest.sdk.internal.util;

import amf.MessageStyle;
import amf.ProfileName;
import amf.client.AMF;
import amf.client.model.document.DialectInstance;
import amf.client.parse.Aml10Parser;
import amf.client.resolve.Resolver;
import amf.client.validate.ValidationReport;

import com.google.common.io.Files;
import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.validation.constraints.NotNull;

/**
 * Wrapper for AMF providing a rest-sdk specific initialization and parsing logic.
 */
public final class AMFWrapper {

  /**
   * The mutex semaphore to access AMF initialization logic.
   */
  private static final Semaphore initializationSemaphore = new Semaphore(1);
  /**
   * Flag indicating AMF was initialized properly
   */
  private static volatile boolean amfInitialized = false;

  /**
   * Static helpers only; the class is never instantiated.
   */
  private AMFWrapper() {
    // Util
  }

  /**
   * Initializes the AMF framework used to parse API Specs and REST SDK Descriptors. This method may be invoked
   * more than once without impact because it only initializes the framework once.
   *
   * @throws ModelGenerationException in case of any error initializing the framework.
   */
  public static void initialize() throws ModelGenerationException {
    // Unlocked fast path: once initialization has succeeded, later calls skip the semaphore
    // entirely.
    if (!amfInitialized) {
      boolean acquired = false;
      try {
        initializationSemaphore.acquire();
        acquired = true;
        // Checked again under the semaphore because another thread may have finished
        // initialization while this one waited to acquire.
        if (!amfInitialized) {
          // double check for mutex tail state
          AMF.init().get();
          registerDialect();
          amfInitialized = true;
        }
      } catch (final ExecutionException e) {
        throw new ModelGenerationException("Error initializing AMF.", e);
      } catch (final InterruptedException e) {
        // Restores the interrupt flag before wrapping, so callers can still see the thread was
        // interrupted.
        Thread.currentThread().interrupt();
        throw new ModelGenerationException("Error initializing AMF.", e);
      } finally {
        if (acquired) {
          initializationSemaphore.release();
        }
      }

      // Only reached when nothing was thrown, so a failed initialization is tried again on the
      // next call.
      amfInitialized = true;
    }
  }

  /**
   * Internal folder for AML Resources.
   */
  private static final String REST_SDK_AML_RESOURCES_PATH = "com/garletia/connectivity/rest/aml";

  /**
   * Dialects resources folder.
   */
  private static final String DIALECTS_FOLDER = "/dialects";

  /**
   * Vocabularies resources folder.
   */
  private static final String VOCABULARIES_FOLDER = "/vocabularies";

  /**
   * REST SDK vocabulary resource name.
   */
  private static final String REST_SDK_VOCABULARY_FILE_NAME = "rest_sdk_vocabulary.yaml";

  /**
   * REST SDK dialect resource name.
   */
  private static final String REST_SDK_DIALECT_FILE_NAME = "rest_sdk_dialect.yaml";

  /**
   * REST SDK dialect resource path.
   */
  private static final String DIALECT_RESOURCE_PATH =
      REST_SDK_AML_RESOURCES_PATH + DIALECTS_FOLDER + "/" + REST_SDK_DIALECT_FILE_NAME;

  /**
   * REST SDK vocabulary resource path.
   */
  private static final String VOCABULARY_RESOURCE_PATH =
      REST_SDK_AML_RESOURCES_PATH + VOCABULARIES_FOLDER + "/" + REST_SDK_VOCABULARY_FILE_NAME;

  /**
   * Registers the REST SDK AML dialect.
   *
   * @throws ModelGenerationException in case of an internal error or register or file handling error.
   */
  private static void registerDialect() throws ModelGenerationException {

    try {

      // Loaded through the context class loader, so the resources must be visible to the calling
      // thread's loader.
      InputStream source = Thread.currentThread().getContextClassLoader().getResourceAsStream(DIALECT_RESOURCE_PATH);
      InputStream vocabulary =
          Thread.currentThread().getContextClassLoader().getResourceAsStream(VOCABULARY_RESOURCE_PATH);

      // A missing resource fails here with NullPointerException, which the catch blocks below do
      // not wrap.
      Objects.requireNonNull(source);
      Objects.requireNonNull(vocabulary);

      // Recreates the classpath layout, with dialects and vocabularies as sibling folders under
      // one temp dir, so paths the dialect resolves against its own location still work after
      // copying.
      final File baseTmpDir = Files.createTempDir();
      final File baseDir = new File(baseTmpDir.toPath() + DIALECTS_FOLDER);
      final File baseDirVoc = new File(baseTmpDir.toPath() + VOCABULARIES_FOLDER);

      final File tmpDialect = new File(baseDir, REST_SDK_DIALECT_FILE_NAME);
      final File tempVocabulary = new File(baseDirVoc, REST_SDK_VOCABULARY_FILE_NAME);

      // copyInputStreamToFile creates the missing parent folders and closes the input stream.
      org.apache.commons.io.FileUtils.copyInputStreamToFile(vocabulary, tempVocabulary);
      org.apache.commons.io.FileUtils.copyInputStreamToFile(source, tmpDialect);

      // AMF takes a URL string, so the copied file is passed as a file: URL; get() waits until
      // registration completes.
      AMF.registerDialect(tmpDialect.toURI().toURL().toString()).get();
    } catch (ExecutionException | IOException e) {
      throw new ModelGenerationException("Could not register dialect.", e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ModelGenerationException("Could not register dialect.", e);
    }
  }

  /**
   * Loads the given {@code connectorDescriptor} file using AMF
   *
   * @param connectorDescriptor a non-null {@code File}
   * @return a {@code DialectInstance} that can be used as future input for the model generator logic
   * @throws ModelGenerationException in case of file handling error
   */
  public static DialectInstance parseConnectorDescriptor(final @NotNull File connectorDescriptor)
      throws ModelGenerationException {
    // Ensures the REST SDK dialect is registered before the descriptor is parsed against it.
    initialize();

    DialectInstance dialectInstance;

    try {
      // The cast assumes the parsed document is a dialect instance; any other document kind fails
      // with ClassCastException.
      dialectInstance = (DialectInstance) new Aml10Parser().parseFileAsync(connectorDescriptor.toURI().toURL().toString()).get();
    } catch (ExecutionException | MalformedURLException e) {
      throw new ModelGenerationException("Could not parse connector descriptor.", e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ModelGenerationException("Could not parse connector descriptor.", e);
    }

    // Resolution runs before validation so the validator sees the resolved model.
    dialectInstance = (DialectInstance) new Resolver("AML 1.0").resolve(dialectInstance);

    validate(dialectInstance);

    return Objects.requireNonNull(dialectInstance);
  }

  /**
   * Validates against the "Rest Connector Descriptor 1.0" profile and throws with the full report
   * when it does not conform. It does not call initialize() itself.
   */
  public static void validate(DialectInstance metadata) throws ModelGenerationException {
    final ValidationReport report;
    try {
      // get validation results asynchronously
      report = AMF.validate(metadata, ProfileName.apply("Rest Connector Descriptor 1.0"), MessageStyle.apply("AMF"))
          .get();
    } catch (Exception e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new ModelGenerationException("Could not validate connector descriptor", e);
    }


    if (!report.conforms()) {
      // The report text carries every validation result, so it serves as the whole error message.
      throw new ModelGenerationException(report.toString());
    }
  }

}
