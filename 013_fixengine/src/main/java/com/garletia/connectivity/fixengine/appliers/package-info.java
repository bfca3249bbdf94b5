@NullMarked
package com.garletia.connectivity.fixengine.appliers;

import org.jspecify.annotations.NullMarked;
