package com.welrovio.vongquay;

/**
 * Single-method callback run once a wheel action has completed.
 */
public interface IActionWheel {
	/**
	 * after action wheel, we call callback to update something
	 */
	public void actionWheel();
}
