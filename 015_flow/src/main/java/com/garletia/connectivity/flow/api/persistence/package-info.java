@NullMarked
package com.garletia.connectivity.flow.api.persistence;

import org.jspecify.annotations.NullMarked;
