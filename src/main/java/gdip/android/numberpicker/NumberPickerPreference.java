/*
 * A dialog preference that shows a NumberPicker bounded by the range from setRange. The picker
 * starts at the stored int, or at the setDefault value when nothing is stored. On OK it stores the
 * picked number if the change listener accepts it. setRange and setDefault must be called before
 * the dialog opens, because onBindDialogView reads them at that point.
 */
package gdip.android.numberpicker;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.NumberPicker;

/**
 * A preference that picks a whole number within a range in a dialog and stores it as an int.
 */
public class NumberPickerPreference extends DialogPreference {

	private int defaultValue;
	private int startRange;
	private int endRange;
	private NumberPicker picker;

	public NumberPickerPreference(Context context) {
		super(context, null);
		setDialogLayoutResource(R.layout.dialog_number_picker);
	}

	/**
	 * The value the dialog starts at while nothing is stored.
	 */
	public void setDefault(int value) {
		defaultValue = value;
	}

	public void setRange(int start, int end) {
		startRange = start;
		endRange = end;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker = (NumberPicker) view.findViewById(R.id.num_picker);
		// The minimum is set before the maximum; both stay 0 until setRange runs, which leaves a
		// picker with a single value.
		picker.setMinValue(startRange);
		picker.setMaxValue(endRange);
		picker.setValue(getPersistedInt(defaultValue));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Takes a number still being typed into the picker.
			picker.clearFocus();
			int value = picker.getValue();
			// A listener that returns false vetoes the value, and nothing is stored.
			if (callChangeListener(value)) {
				persistInt(value);
			}
		}
	}

}
