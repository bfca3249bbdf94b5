@NullMarked
package com.garletia.connectivity.flow.api.analyzer.check.connector;

import org.jspecify.annotations.NullMarked;
