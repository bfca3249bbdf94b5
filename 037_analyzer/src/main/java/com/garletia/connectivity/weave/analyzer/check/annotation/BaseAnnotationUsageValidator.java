package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.List;

import org.revapi.Difference;

/**
 * Base implementation of the {@link AnnotatedUsageValidator}.
 * To avoid checking that all parameters to its methods are not null.
 */
public abstract class BaseAnnotationUsageValidator implements AnnotatedUsageValidator {

  private final FullQualifiedName fullQualifiedName;

  protected BaseAnnotationUsageValidator(FullQualifiedName fullQualifiedName) {
    this.fullQualifiedName = fullQualifiedName;
  }

  /**
   * Final, so subclasses cannot skip the null check. doValidateAdded can rely on a non-null
   * element.
   */
  @Override
  public final void validateAdded(DwBaseElement newElement, List<Difference> differences) {
    // Fails fast with the annotation name in the message, rather than letting a null reach the
    // subclass.
    if (newElement == null) {
      throw new IllegalArgumentException("newElement must not be null when validating added annotation: "
          + getAnnotationName());
    }
    doValidateAdded(newElement, differences);
  }

  /**
   * Final for the same reason as validateAdded. doValidateRemoved always receives a non-null old
   * element.
   */
  @Override
  public final void validateRemoved(DwBaseElement oldElement, List<Difference> differences) {
    if (oldElement == null) {
      throw new IllegalArgumentException("oldElement must not be null when validating removed annotation: "
          + getAnnotationName());
    }
    doValidateRemoved(oldElement, differences);
  }

  /**
   * A changed usage must have both sides. Each is checked before delegating, so doValidateChanged
   * never sees null.
   */
  @Override
  public final void validateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences) {
    if (oldElement == null) {
      throw new IllegalArgumentException("oldElement must not be null when validating changed annotation: "
          + getAnnotationName());
    }
    if (newElement == null) {
      throw new IllegalArgumentException("newElement must not be null when validating changed annotation: "
          + getAnnotationName());
    }
    doValidateChanged(oldElement, newElement, differences);
  }

  /**
   * Actual annotation added validation.
   *
   * @param newElement  element with the usage attached.
   * @param differences current list of differences to add new differences.
   */
  protected abstract void doValidateAdded(DwBaseElement newElement, List<Difference> differences);

  /**
   * Actual annotation removed validation.
   *
   * @param oldElement  element with the usage removed.
   * @param differences current list of differences to add new differences.
   */
  protected abstract void doValidateRemoved(DwBaseElement oldElement, List<Difference> differences);

  /**
   * Actual annotation changed validation.
   *
   * @param oldElement  original element with the usage attached.
   * @param newElement  new element with the usage attached.
   * @param differences current list of differences to add new differences.
   */
  protected abstract void doValidateChanged(DwBaseElement oldElement, DwBaseElement newElement,
                                            List<Difference> differences);

  /**
   * Get the annotation name.
   *
   * @return the annotation name.
   */
  protected String getAnnotationName() {
    // Short name, used in difference paths such as path + "." + name.
    return fullQualifiedName.localName();
  }

  /**
   * The annotation fully qualified name.
   *
   * @return a {@link String} representing the FQN of the annotation.
   */
  @Override
  public String getAnnotationFqn() {
    // Full name, which subclasses pass when matching annotation nodes.
    return fullQualifiedName.toString();
  }
}
