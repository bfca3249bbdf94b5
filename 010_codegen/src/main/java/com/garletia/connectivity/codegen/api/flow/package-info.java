@NullMarked
package com.garletia.connectivity.codegen.api.flow;

import org.jspecify.annotations.NullMarked;
