package com.garletia.connectivity.rest.commons.internal.model.dataexpressions;

import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;

/**
 * An expression that produces data, e.g. by sending a request.
 */
public interface DataExpression extends Evaluable {
}
