@NullMarked
package com.garletia.connectivity.codegen.internal.ccm.config;

import org.jspecify.annotations.NullMarked;
