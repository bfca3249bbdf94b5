@NullMarked
package com.garletia.connectivity.flow.api.model;

import org.jspecify.annotations.NullMarked;
