@NullMarked
package com.garletia.connectivity.validation.rules;

import org.jspecify.annotations.NullMarked;
