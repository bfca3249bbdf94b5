@NullMarked
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import org.jspecify.annotations.NullMarked;
