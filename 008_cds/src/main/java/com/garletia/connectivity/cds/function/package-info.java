@NullMarked
package com.garletia.connectivity.cds.function;

import org.jspecify.annotations.NullMarked;
