/**
 * Element types are non-null by default; child element constructors accept a null archive
 * explicitly.
 */
@NullMarked
package com.garletia.connectivity.flow.api.analyzer.element;

import org.jspecify.annotations.NullMarked;
