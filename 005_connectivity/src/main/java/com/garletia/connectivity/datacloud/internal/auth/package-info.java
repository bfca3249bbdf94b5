@NullMarked
package com.garletia.connectivity.datacloud.internal.auth;

import org.jspecify.annotations.NullMarked;
