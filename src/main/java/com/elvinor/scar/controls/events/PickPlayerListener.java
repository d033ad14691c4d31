/*
 * Callback with a single no-argument method, a signal that carries no data.
 */
package com.elvinor.scar.controls.events;

public interface PickPlayerListener {
	public void onSelectedAreaUpdated();
}
