/*
 * Stand-in for the uni-app host's AbsVContainer (DCloud's SDK): the parent of a component.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
