@NullMarked
package com.garletia.connectivity.weave.analyzer;

import org.jspecify.annotations.NullMarked;
