@NullMarked
package com.garletia.connectivity.datacloud.internal.config;

import org.jspecify.annotations.NullMarked;
