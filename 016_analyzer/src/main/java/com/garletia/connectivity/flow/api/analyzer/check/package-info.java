@NullMarked
package com.garletia.connectivity.flow.api.analyzer.check;

import org.jspecify.annotations.NullMarked;
