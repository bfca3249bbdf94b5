@NullMarked
package com.garletia.connectivity.flow.api.analyzer.check.types;

import org.jspecify.annotations.NullMarked;
