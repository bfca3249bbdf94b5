@NullMarked
package com.garletia.connectivity.datacloud.api.utils;

import org.jspecify.annotations.NullMarked;
