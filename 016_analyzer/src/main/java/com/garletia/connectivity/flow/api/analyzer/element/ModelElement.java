package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.flow.api.analyzer.check.Type;

import java.util.List;
import java.util.Map;

import org.revapi.Element;

public interface ModelElement extends Element<ModelElement> {

    /**
     * Used by Type.applyCheck to pick the visit overload.
     */
    Type getType();

    /**
     * The direct children only. Discovery recurses through them, and leaves return an empty list.
     */
    List<ModelElement> discoverElements();

    /**
     * Should be path for this level. So if we're at level "b" coming from path "a.b" and we will continue to "c",
     * asking for {@link #getPath()} when generating {@code c} will give the {@code a.b.c} result.
     *
     * @return The local self-defined path name.
     */
    String getLocalPathName();

    /**
     * Contrary to {@link #getLocalPathName()}, in this case, we want the path of the complete subtree as above.
     *
     * @return The complete tree path for this level.
     */
    String getPath();

    /**
     * Always includes the path, followed by any element-specific entries.
     */
    Map<String, String> getAttachments();

}
