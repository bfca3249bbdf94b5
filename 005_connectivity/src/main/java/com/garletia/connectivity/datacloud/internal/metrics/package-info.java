@NullMarked
package com.garletia.connectivity.datacloud.internal.metrics;

import org.jspecify.annotations.NullMarked;
