/*
 * Stand-in for the uni-app host's UniJSCallback (DCloud's SDK): a JS function handed to a module.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
