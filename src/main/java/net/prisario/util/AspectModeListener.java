/*
 * Callbacks for the aspect mode AspectModeCycler selects.
 */
package net.prisario.util;

public interface AspectModeListener {
	public void onSquare();
	public void onFourThree();
	public void onFull();
}
