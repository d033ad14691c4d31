/*
 * Callback with a single method that receives an int position from its caller.
 */
package com.elvinor.scar.controls.events;

public interface OnGenericItemClicked {
	public void onClickedPosition(int position);
}
