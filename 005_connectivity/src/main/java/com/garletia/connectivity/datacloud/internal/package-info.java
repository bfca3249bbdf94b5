@NullMarked
package com.garletia.connectivity.datacloud.internal;

import org.jspecify.annotations.NullMarked;
