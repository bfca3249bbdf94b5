@NullMarked
package com.garletia.connectivity.flow.api.loader;

import org.jspecify.annotations.NullMarked;
