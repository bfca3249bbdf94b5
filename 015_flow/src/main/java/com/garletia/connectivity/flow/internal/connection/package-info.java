@NullMarked
package com.garletia.connectivity.flow.internal.connection;

import org.jspecify.annotations.NullMarked;
