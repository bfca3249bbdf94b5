@NullMarked
package com.garletia.connectivity.flow.api.metadata;

import org.jspecify.annotations.NullMarked;
