/*
 * Ties a ViewFlow switch listener to page indicators without adding methods.
 */
package com.lorvilin.zwt.widget.bander;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {


}
