/*
 * Shows a bottom sheet holding an FPTimePicker. It starts at 9:00 for Placement.START and at 18:00
 * for any other placement. Confirm passes the picked hour and minute to OnTimeSetListener and
 * closes the sheet; cancel only closes it.
 */
package norraren.app.futurepia.messenger.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.FeedTypes.Placement;
import norraren.app.futurepia.messenger.view.FPTimePicker;

public class TimePickerBottomSheetDialog extends BottomSheetDialog {

	private OnTimeSetListener timeSetListener;

	/**
	 * Overwritten by the constructor before initDefaultTime reads it.
	 */
	private Placement pickerType = Placement.START;
	
	private FPTimePicker timePicker;
	
	public TimePickerBottomSheetDialog(Context context, Placement type) {
		super(context);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_timepicker, null);

		setContentView(layout);
		
		timePicker = (FPTimePicker) layout.findViewById(R.id.fp_time_picker);

		pickerType = type;

		setupButtons(layout);

		// Only the two buttons close the sheet; touching outside does not.
		this.setCanceledOnTouchOutside(false);

		// Runs after timePicker is looked up, so the default actually reaches the picker.
		initDefaultTime();
	}
	
	private void initDefaultTime() {
		int hour = 9;
		if (pickerType == Placement.START) {
			 hour = 9;
		} else {
			 hour = 18;
		}

		int min = 0;

		setTime(hour, min);
	}

	private void setupButtons(View layout) {

		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		layout.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timePicker != null) {
					// Requires setOnTimeSetListener to have been called before confirm is tapped.
					timeSetListener.onTimeSet(timePicker.getHour(), timePicker.getMin());
					dismiss();
				}
			}
		});
	}
	
	public void setOnTimeSetListener(OnTimeSetListener listener) {
		this.timeSetListener = listener;
	}

	/**
	 * Can be called after construction to replace the default time; it does nothing if the picker
	 * view was not found.
	 */
	public void setTime(int hour, int min) {
		if (timePicker == null) {
			return;
		}
		
		timePicker.setHour(hour);
		timePicker.setMin(min);		
	}
	
	public interface OnTimeSetListener {
		public void onTimeSet(int hour, int min);
	}
}
