@NullMarked
package com.garletia.connectivity.datacloud.internal.connection;

import org.jspecify.annotations.NullMarked;
