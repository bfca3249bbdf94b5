@NullMarked
package com.garletia.connectivity.datacloud.api.model;

import org.jspecify.annotations.NullMarked;
