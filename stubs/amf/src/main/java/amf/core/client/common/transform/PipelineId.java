/*
 * Stand-in for the API-spec parser: the names of the transformation pipelines.
 */
package amf.core.client.common.transform;

public final class PipelineId {

  private PipelineId() {
  }

  /** The pipeline that keeps a model as it was written, for editing. */
  public static String Editing() {
    return "editing";
  }
}
