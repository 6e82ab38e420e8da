/*
 * Shows a colour wheel with lightness and alpha sliders and saves every change to preferences.
 * onCreateView reads a dial segment index and its starting colour from the arguments.
 * onActivityCreated then finds the views, and initColorPicker wires the listeners and seeds the
 * picker from stored alpha and lightness. Values are stored per colour column in slots 0 (colour),
 * 1 (lightness) and 2 (alpha), and also per segment when an index was given. Colour callbacks only
 * persist once isInitComplete is set, so any callback fired while the picker is being seeded is
 * not written.
 */
package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.widget.colorpicker.ColorPickerView;
import com.fennolor.apps.xficonnect.widget.colorpicker.OnColorChangedListener;
import com.fennolor.apps.xficonnect.widget.colorpicker.OnColorSelectedListener;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.AlphaSlider;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.LightnessSlider;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.OnValueChangedListener;

public class ColorPickerFragment extends Fragment {

	private static final String TAG = "XFIConnect.ColorPickerFragment";

	public final static int COLOR_PICKER = 0;
	public final static int COLOR_LIGHTNESS = 1;
	public final static int COLOR_ALPHA = 2;

	private TextView mColorHexValue = null;

	private LightnessSlider mlightness_slider = null;
	private AlphaSlider mAlpha_slider = null;
	private ColorPickerView mColorPickerView;
	private LinearLayout mColor_preview;

	/**
	 * Last colour reported by the picker; until the first callback, this default is what the
	 * sliders receive in initColorPicker.
	 */
	private int colorPick = 0xBCC27B96;
	/**
	 * Column whose colour, lightness and alpha slots are read and written; stays 0 unless
	 * setColorColumn runs before onActivityCreated.
	 */
	private int mColorColumn = 0;
	/**
	 * Gates persistence in the colour listeners and stops onResume from wiring the picker a second
	 * time.
	 */
	private boolean isInitComplete = false;
	/**
	 * -1 means no segment was supplied, and every per-segment write is skipped.
	 */
	private int mIndex = -1;
	/**
	 * Starting colour handed to setInitialColor; stays -1 when the fragment has no arguments.
	 */
	private int mColorPicker = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_color_picker,
				container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mIndex = bundle.getInt("DialSegmentIndex");
			mColorPicker = getArguments().getInt("DialSegmentColor");
		}

		return root;
	}

	/**
	 * Returns the fragment so it can be chained after construction, for example new
	 * ColorPickerFragment().setColorColumn(2).
	 */
	public Fragment setColorColumn(int column) {
		this.mColorColumn = column;
		return this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "[onActivityCreated]");
		// Views must be looked up first, because initColorPicker null-checks each field and skips
		// any part whose view is missing.
		onInitialize();
		initColorPicker();
		// Set only after seeding, so listener calls triggered by setInitialColor, setLightness or
		// setAlpha do not write to preferences.
		isInitComplete = true;
	}

	// Segment preferences are keyed by index: +100 colour, +200 alpha, +300 lightness.
	private void initColorPicker() {
		try {
			if (null != mColorPickerView) {
				mColorPickerView
						.addOnColorChangedListener(new OnColorChangedListener() {
							@Override
							public void onColorChanged(int selectedColor) {
								Log.d(TAG,
										"onColorChanged: 0x"
												+ Integer
														.toHexString(selectedColor)
												+ " selectedColor "
												+ selectedColor);
								if (mColorHexValue != null) {
									mColorHexValue.setText("0x"
											+ Integer
													.toHexString(selectedColor));

									// colorPick is only updated when the hex label exists, because
									// this assignment sits inside that null check.
									colorPick = selectedColor;
									if (isInitComplete) {
										// For segment index 3, alpha goes to key 203 and colour to
										// key 103.
										if (mIndex > -1) {
											// The float alpha is truncated to int for the segment
											// store, so 0.75 is stored as 0.
											PreferencesUtils.setSegmentColor(
													getActivity(), mIndex + 200,
													(int) mColorPickerView
															.getAlphaValue());
											PreferencesUtils.setSegmentColor(
													getActivity(), mIndex + 100,
													selectedColor);
										}

										// Colour, alpha and lightness are rewritten together, so
										// the column always holds the picker's current trio after
										// any colour change.
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 0, selectedColor);
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 2,
												mColorPickerView.getAlphaValue());
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 1,
												mColorPickerView
														.getLightnessValue());
									}
								}

							}
						});
				mColorPickerView
						.addOnColorSelectedListener(new OnColorSelectedListener() {
							@Override
							public void onColorSelected(int selectedColor) {
								Log.d(TAG,
										"onColorSelected: 0x"
												+ Integer
														.toHexString(selectedColor)
												+ " selectedColor "
												+ selectedColor);

								if (mColorHexValue != null) {
									mColorHexValue.setText("0x"
											+ Integer
													.toHexString(selectedColor));
									colorPick = selectedColor;
									if (isInitComplete) {
										if (mIndex > -1) {
											PreferencesUtils.setSegmentColor(
													getActivity(), mIndex + 200,
													(int) mColorPickerView
															.getAlphaValue());
											PreferencesUtils.setSegmentColor(
													getActivity(), mIndex + 100,
													selectedColor);
										}
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 0, selectedColor);
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 2,
												mColorPickerView.getAlphaValue());
										PreferencesUtils.setColor(getActivity(),
												mColorColumn, 1,
												mColorPickerView
														.getLightnessValue());
									}
								}
							}

						});
				// Sliders are attached before seeding, so they can reflect the initial colour,
				// lightness and alpha set below.
				mColorPickerView.setAlphaSlider(mAlpha_slider);
				mColorPickerView.setLightnessSlider(mlightness_slider);
				PreferencesUtils.getColor(getActivity(), mColorColumn, 0);
				float colorAlpha = PreferencesUtils.getColor(getActivity(),
						mColorColumn, 2);
				float colorLightness = PreferencesUtils.getColor(getActivity(),
						mColorColumn, 1);

				Log.d(TAG, "colorPicker " + mColorPicker);
				Log.d(TAG, "colorAlpha " + colorAlpha);
				Log.d(TAG, "colorLightness " + colorLightness);

				// The colour comes from the fragment arguments, not from the column preferences;
				// lightness and alpha are applied on top of it afterwards.
				mColorPickerView.setInitialColor(mColorPicker, true);
				mColorPickerView.setLightness(colorLightness);
				mColorPickerView.setAlpha(colorAlpha);
			}

			if (null != mlightness_slider) {
				mlightness_slider.setColorPicker(mColorPickerView);
				// Receives colorPick, which at this point is the default unless a colour callback
				// has already run.
				mlightness_slider.setColor(colorPick);
				mlightness_slider
						.setOnValueChangedListener(new OnValueChangedListener() {

							@Override
							public void onValueChanged(float value) {
								Log.d(TAG, "mlightness_slider value  " + value);
								// Unlike the colour listeners, slider changes are saved even
								// before isInitComplete is set.
								PreferencesUtils.setColor(getActivity(),
										mColorColumn, 1, value);
								if (mIndex > -1)
									PreferencesUtils.setSegmentColor(
											getActivity(), mIndex + 300,
											(int) value);
							}
						});
			}
			if (null != mAlpha_slider) {
				mAlpha_slider.setColorPicker(mColorPickerView);
				mAlpha_slider.setColor(colorPick);
				mAlpha_slider.setOnValueChangedListener(new OnValueChangedListener() {

					@Override
					public void onValueChanged(float value) {
						Log.d(TAG, "mAlpha_slider value  " + value);
						PreferencesUtils.setColor(getActivity(), mColorColumn,
								2, value);

						if (mIndex > -1)
							PreferencesUtils.setSegmentColor(getActivity(),
									mIndex + 200, (int) value);
					}
				});
			}

		} catch (Exception e) {
			// Any failure is only printed, so listeners or seeding steps after the failing call
			// are left undone.
			e.printStackTrace();
		}

	}

	private void onInitialize() {
		// getView is non-null here because onCreateView returned the inflated layout before
		// onActivityCreated runs.
		mColorHexValue = (TextView) getView().findViewById(R.id.color_hex_value);
		mColorPickerView = (ColorPickerView) getView().findViewById(
				R.id.color_picker_view);
		mlightness_slider = (LightnessSlider) getView().findViewById(
				R.id.v_lightness_slider);
		mAlpha_slider = (AlphaSlider) getView().findViewById(
				R.id.v_alpha_slider);
		mColor_preview = (LinearLayout) getView().findViewById(
				R.id.ll_color_preview);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "[onResume]");
		// Normally skipped because onActivityCreated has already initialised; it only runs if that
		// did not complete.
		if (!isInitComplete)
			initColorPicker();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "[onPause]");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "[onDestroy]");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

}
