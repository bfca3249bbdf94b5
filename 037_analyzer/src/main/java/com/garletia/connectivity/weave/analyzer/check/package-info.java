@NullMarked
package com.garletia.connectivity.weave.analyzer.check;

import org.jspecify.annotations.NullMarked;
