@NullMarked
package com.garletia.connectivity.fixengine.api;

import org.jspecify.annotations.NullMarked;
