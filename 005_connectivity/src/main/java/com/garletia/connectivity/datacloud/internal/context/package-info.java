@NullMarked
package com.garletia.connectivity.datacloud.internal.context;

import org.jspecify.annotations.NullMarked;
