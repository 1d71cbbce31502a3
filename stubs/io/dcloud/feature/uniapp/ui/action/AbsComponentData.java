/*
 * Stand-in for the uni-app host's AbsComponentData (DCloud's SDK): a component's markup data.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
