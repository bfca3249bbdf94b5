@NullMarked
package com.garletia.connectivity.fixengine;

import org.jspecify.annotations.NullMarked;
