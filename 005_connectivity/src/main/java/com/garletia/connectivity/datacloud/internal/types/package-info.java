@NullMarked
package com.garletia.connectivity.datacloud.internal.types;

import org.jspecify.annotations.NullMarked;
