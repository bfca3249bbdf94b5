@NullMarked
package com.garletia.connectivity.codegen.api.config;

import org.jspecify.annotations.NullMarked;
