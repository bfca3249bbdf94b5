@NullMarked
package com.garletia.connectivity.datacloud.api.connector;

import org.jspecify.annotations.NullMarked;
