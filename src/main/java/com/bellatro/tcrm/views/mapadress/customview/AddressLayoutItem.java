/*
 * Row layout that turns a selection flag into the custom drawable state state_address_selected, so
 * state-list drawables can restyle it; both setters change the flag and call refreshDrawableState,
 * which makes Android rebuild the state through onCreateDrawableState.
 */
package com.bellatro.tcrm.views.mapadress.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bellatro.tcrm.R;

public class AddressLayoutItem extends RelativeLayout {

	private static final int[] STATE_CHECKED = { R.attr.state_address_selected };
	private boolean isAddressSelect = false;

	public AddressLayoutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddressSelect(boolean isSelect) {
		if (this.isAddressSelect != isSelect) {
			this.isAddressSelect = isSelect;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (isAddressSelect) {
			// Asks for one spare slot, which mergeDrawableStates then fills with the custom state.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_CHECKED);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	public void selectStateChange() {
		this.isAddressSelect = !isAddressSelect;
		refreshDrawableState();
	}

}
