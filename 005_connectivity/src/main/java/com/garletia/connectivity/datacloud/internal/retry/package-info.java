@NullMarked
package com.garletia.connectivity.datacloud.internal.retry;

import org.jspecify.annotations.NullMarked;
