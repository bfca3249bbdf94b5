@NullMarked
package com.garletia.connectivity.codegen.api.ccm.config;

import org.jspecify.annotations.NullMarked;
