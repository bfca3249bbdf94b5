@NullMarked
package com.garletia.connectivity.codegen.api.transform;

import org.jspecify.annotations.NullMarked;
