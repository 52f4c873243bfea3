/*
 * Keeps one app-wide aspect mode, 0 full, 1 four-three, 2 square; next advances it cyclically
 * before notifying, apply notifies the current mode only.
 */
package net.prisario.util;

public class AspectModeCycler {
	public static int mode = 0;
	public static void next(AspectModeListener listener){
		mode++;
		if(mode>2){
			mode = 0;
		}
		switch (mode) {
		case 0:
			listener.onFull();
			break;
		case 1:
			listener.onFourThree();
			break;
		case 2:
			listener.onSquare();
			break;
		}
	}
	public static void apply(AspectModeListener listener){
		switch (mode) {
		case 0:
			listener.onFull();
			break;
		case 1:
			listener.onFourThree();
			break;
		case 2:
			listener.onSquare();
			break;
		}
	}
}
