package com.garletia.connectivity.linkweave.api.model;

import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * What every operation or trigger has: its name, whether it is paginated, and its other versions
 * by number. The base version holds the others; a version itself is not base.
 *
 * @param <T> the type of the versions
 */
public class BaseExecutableComponentModel<T extends BaseExecutableComponentModel<?>> extends Model {

  private static final long serialVersionUID = 1L;

  protected final String name;
  protected final boolean isPaginated;
  protected final boolean base;
  /** Serialized as "extraVersions", the name the flow model deserializers read. */
  protected final NavigableMap<Integer, ? extends T> extraVersions;

  public BaseExecutableComponentModel(@Nullable String modelReference, String name,
                                      @Nullable NavigableMap<Integer, ? extends T> versions, boolean base, boolean isPaginated) {
    super(modelReference);
    this.name = name;
    this.isPaginated = isPaginated;
    this.base = base;
    this.extraVersions = versions == null ? new TreeMap<>() : versions;
  }

  public String getName() {
    return name;
  }

  public boolean isPaginated() {
    return isPaginated;
  }

  public boolean isBase() {
    return base;
  }

  public NavigableMap<Integer, ? extends T> getVersions() {
    return extraVersions;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{name='" + name + "', modelReference='" + modelReference + "'}";
  }

  /**
   * Builds the base data of a component.
   */
  public static class ExecutableComponentBuilder extends Model.Builder<BaseExecutableComponentModel<?>, ExecutableComponentBuilder> {

    private @Nullable String name;
    private boolean isPaginated;
    private boolean base;
    private @Nullable NavigableMap<Integer, BaseExecutableComponentModel<?>> versions;

    public ExecutableComponentBuilder withName(String name) {
      this.name = name;
      return this;
    }

    public ExecutableComponentBuilder withIsPaginated(boolean isPaginated) {
      this.isPaginated = isPaginated;
      return this;
    }

    public ExecutableComponentBuilder withIsBase(boolean base) {
      this.base = base;
      return this;
    }

    public ExecutableComponentBuilder withVersions(NavigableMap<Integer, BaseExecutableComponentModel<?>> versions) {
      this.versions = versions;
      return this;
    }

    @Override
    protected ExecutableComponentBuilder getThis() {
      return this;
    }

    @Override
    protected BaseExecutableComponentModel<?> createInstance() {
      return new BaseExecutableComponentModel<>(modelReference, Objects.requireNonNull(name, "name"), versions, base, isPaginated);
    }
  }
}
