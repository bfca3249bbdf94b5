package com.garletia.connectivity.flow.api.analyzer.element;

/**
 * A marker interface for model elements at the root of the tree, which are allowed to have no parent.
 */
interface RootModelElement {

}
