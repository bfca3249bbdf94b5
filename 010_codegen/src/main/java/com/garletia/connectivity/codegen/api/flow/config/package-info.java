@NullMarked
package com.garletia.connectivity.codegen.api.flow.config;

import org.jspecify.annotations.NullMarked;
