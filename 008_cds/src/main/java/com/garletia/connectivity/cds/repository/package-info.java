@NullMarked
package com.garletia.connectivity.cds.repository;

import org.jspecify.annotations.NullMarked;
