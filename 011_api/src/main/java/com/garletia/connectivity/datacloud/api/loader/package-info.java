@NullMarked
package com.garletia.connectivity.datacloud.api.loader;

import org.jspecify.annotations.NullMarked;
