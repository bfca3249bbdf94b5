@NullMarked
package com.garletia.connectivity.datacloud.internal.ratelimiter;

import org.jspecify.annotations.NullMarked;
