@NullMarked
package com.garletia.connectivity.fixengine.api.strategies;

import org.jspecify.annotations.NullMarked;
