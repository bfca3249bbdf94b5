@NullMarked
package com.garletia.connectivity.weave.analyzer.check.visibility;

import org.jspecify.annotations.NullMarked;
