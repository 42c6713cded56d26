/*
 * Feature switch that is fixed on: isEnabled always returns true.
 */
package app.feature;

public abstract class FeatureToggle {
	public static boolean isEnabled() {
		return true;
	}
}
