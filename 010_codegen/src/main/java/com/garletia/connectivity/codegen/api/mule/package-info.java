@NullMarked
package com.garletia.connectivity.codegen.api.mule;

import org.jspecify.annotations.NullMarked;
