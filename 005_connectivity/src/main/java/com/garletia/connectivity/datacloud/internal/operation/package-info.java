@NullMarked
package com.garletia.connectivity.datacloud.internal.operation;

import org.jspecify.annotations.NullMarked;
