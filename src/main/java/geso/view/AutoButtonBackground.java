/*
 * Wraps one drawable in a single-layer LayerDrawable and reworks its tint and opacity on every
 * drawable state change.
 */
package geso.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** A button image that darkens while pressed and fades while disabled. */
public class AutoButtonBackground extends LayerDrawable {
	public AutoButtonBackground(Drawable d) {
		super(new Drawable[] { d });
	}

	@Override
	protected boolean onStateChange(int[] states) {
		// Both flags stay false unless their state appears in the set, so an empty set reads as
		// disabled.
		boolean enabled = false, pressed = false;
		for (int state : states) {
			if (state == android.R.attr.state_enabled)
				enabled = true;
			else if (state == android.R.attr.state_pressed)
				pressed = true;
		}
		// mutate keeps the filter and alpha from spreading to other drawables that share the same
		// resource state.
		mutate();
		if (enabled && pressed)
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		else
			clearColorFilter();
		// Opacity is full (255) when enabled and 100 out of 255 when disabled.
		setAlpha(enabled ? 255 : 100);
		invalidateSelf();
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the view pass its state changes on to onStateChange.
		return true;
	}
}
