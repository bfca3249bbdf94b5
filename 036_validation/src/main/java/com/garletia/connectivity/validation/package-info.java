@NullMarked
package com.garletia.connectivity.validation;

import org.jspecify.annotations.NullMarked;
