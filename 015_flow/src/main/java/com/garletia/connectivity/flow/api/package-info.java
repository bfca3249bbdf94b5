@NullMarked
package com.garletia.connectivity.flow.api;

import org.jspecify.annotations.NullMarked;
