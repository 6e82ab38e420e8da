/*
 * Lets the user pick an RGB colour in four ways and keeps them in step through the shared
 * mRedValue, mGreenValue and mBlueValue fields: a palette wheel, red, green and blue decimal
 * fields, a six-digit hex field and an opacity seek bar. A typed channel updates those fields,
 * moves the wheel selector and rewrites the hex text. Typed hex is parsed into the channels and
 * rewrites the decimal fields, and a wheel pick fills every field. Each listener detaches whatever
 * its own writes would trigger, and the etChanged and alphaChanged flags tell colorListener which
 * source caused the current change. The update methods use views that are looked up in
 * onActivityCreated.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fennolor.apps.xficonnect.widget.colorpicker.ColorPicker;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.AlphaSlider;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.LightnessSlider;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;

import java.util.Arrays;

@Deprecated
public class ColorPickerView extends Fragment {
    private static final String TAG = "SBConnect.ColorPickerView";
    private com.skydoves.colorpickerpreference.ColorPickerView mColorPickerView = null;
    private LightnessSlider mlightness_slider = null;
    private AlphaSlider mAlpha_slider = null;
    private SeekBar mOpacitySlider = null;
    private EditText mRedEt = null;
    private EditText mGreenEt = null;
    private EditText mBlueEt = null;
    private EditText mHexEt = null;
    private Button mRightCircle = null;

    private int colorPick = -1128105066;
    private String hexCharacterSet = "0123456789ABCDEF";
    private int mRedValue = 0;
    private int mGreenValue = 0;
    private int mBlueValue = 0;
    /**
     * Current opacity of the palette image, 0 to 255. updateEditTexts scales each channel by it,
     * so at 0xFF the fields show the wheel's values unchanged.
     */
    private int mBlackValue = 0xFF;

    ColorPicker colorPicker;
    Drawable mPaletteImage = null;

    final Handler handler = new Handler();

    private InputFilter hexFilter = new InputFilter(){

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if(source != null && !hexCharacterSet.contains((source))){
                return "";
            }
            return null;
        }

    };

    /**
     * Last in-range value of each channel field. Only the red watcher restores from it; green and
     * blue trim the last character instead.
     */
    int[] prevValues =  {
            1, //Alpha
            255, //red
            255, //green
            255  //blue
    };



    /**
     * An empty field is ignored and leaves mRedValue as it is. A value outside 0 to 255, or text
     * that does not parse, is replaced by the last valid red value. The watcher is still attached,
     * so that setText runs this method again with valid text, which then takes the update path.
     */
    private TextWatcher redListener = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            int last = s.length()-1;
            Log.d(TAG,"onTextChanged Red " + s.toString() + " " + mGreenValue + " " + mBlueValue + " last="+last);
            if (last < 0) return;
            try {
                int value = Integer.parseInt(s.toString());

                if (value > 0xFF || value < 0) {
                    mRedEt.setText(Integer.toString(prevValues[1]));
                    mRedEt.setSelection(mRedEt.getText().length());
                }
                else {
                    // Set before the updates so that, if the wheel reports the moved selector,
                    // colorListener keeps the text being typed instead of overwriting it.
                    etChanged = true;
                    mRedValue = value;
                    prevValues[1] = value;
                    updateColorPicker();
                    updateHexValue();
                }
            } catch (java.lang.NumberFormatException e) {
                if (last >= 0) {
                    mRedEt.setText(Integer.toString(prevValues[1]));
                    mRedEt.setSelection(last);
                }
            }
            etChanged = false;
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    };

    /**
     * Works like the red watcher, except that bad input is trimmed rather than restored. Typing
     * 256 leaves 25, which re-enters this method and is accepted. A text that does not parse loses
     * its final character the same way.
     */
    private TextWatcher greenListener = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            int last = s.length()-1;
            Log.d(TAG,"onTextChanged green " + s.toString() + " " + mGreenValue + " " + mBlueValue + " last="+last);
            if (last < 0) return;
            try {
                int value = Integer.parseInt(s.toString());

                if (value > 0xFF || value < 0) {
                    mGreenEt.setText(s.toString().substring(0, last));
                    mGreenEt.setSelection(mGreenEt.getText().length());
                }
                else {
                    mGreenValue = value;
                    etChanged = true;
                    prevValues[2] = value;
                    updateColorPicker();
                    updateHexValue();
                }
            } catch (java.lang.NumberFormatException e) {
                mGreenEt.setText(s.toString().substring(0, last));
                mGreenEt.setSelection(last);

            }

            etChanged = false;
        }        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    };


    /**
     * Mirrors the green watcher for the blue channel, storing into mBlueValue and prevValues[3].
     */
    private TextWatcher blueListener = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG,"onTextChanged blue");
            int last = s.length()-1;
            if (last < 0) return;

            try {
                int value = Integer.parseInt(s.toString());
                if (value > 0xFF || value < 0) {
                    mBlueEt.setText(s.toString().substring(0, last));
                    mBlueEt.setSelection(mBlueEt.getText().length());
                }
                else {
                    etChanged = true;
                    mBlueValue = value;
                    prevValues[3] = value;
                    updateColorPicker();
                    updateHexValue();
                }
            } catch (java.lang.NumberFormatException e) {
                mBlueEt.setText(s.toString().substring(0, last));
                mBlueEt.setSelection(last);
            }

            etChanged = false;
        }        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    };


    /**
     * Reads the text as three two-digit hex pairs, so FF8000 gives red 255, green 128 and blue 0.
     * With fewer than six characters subSequence throws partway through. Channels parsed before
     * the failure keep their new values, the rest keep their old ones, and anything past the sixth
     * character is ignored.
     */
    private TextWatcher hexListener = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG,"onTextChanged Hex");

            unregisterEditTextListener();


            try{
                //Convert String to Integer
                mRedValue=Integer.parseInt(s.subSequence(0, 2).toString(), 16);
                mGreenValue=Integer.parseInt(s.subSequence(2, 4).toString(), 16);
                mBlueValue=Integer.parseInt(s.subSequence(4, 6).toString(), 16);

                updateColorWheel();

            }catch(Exception ex){ }    // In case there is a formatting problem or nullpointerexception

            // Needed again because updateColorWheel re-attached every watcher. Writing the decimal
            // fields with them attached would run the channel watchers, which rewrite this hex
            // text while it is being edited.
            unregisterEditTextListener();      // Unregister to avoid toggle spin
            mRedEt.setText("" + mRedValue);
            mGreenEt.setText("" + mGreenValue);
            mBlueEt.setText("" + mBlueValue);
            registerEditTextListener();        // re-register

        }        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    };

    boolean etChanged = false;
    boolean alphaChanged = false;
    /**
     * After a typed channel edit, no field is rewritten. After an opacity change, the fields are
     * refilled from the stored channels scaled by the new opacity. Otherwise the wheel's RGB
     * becomes the stored colour and fills every field.
     */
    private ColorListener colorListener = new ColorListener() {
        @Override
        public void onColorSelected(ColorEnvelope envelope) {
            int [] colorRGB = envelope.getColorRGB();
            Log.d(TAG, "onColorSelected colorRGB = " + colorRGB[0] + ", " + colorRGB[1] + "," + colorRGB[2]);
            Log.d(TAG, "onColorSelected RGB values " + mRedValue + " " + mGreenValue + " " + mBlueValue);

            unregisterEditTextListener();
            if (etChanged) {
                // The typed field keeps its text and cursor; the watcher writes the hex field.
            }
            else if (alphaChanged) {
                updateEditTexts(new int[] {mRedValue, mGreenValue, mBlueValue});
            }
            else {
                mRedValue = colorRGB[0];
                mGreenValue = colorRGB[1];
                mBlueValue = colorRGB[2];
                updateEditTexts(envelope.getColorRGB());
            }
            float[] hsv = new float[3];
            Color.RGBToHSV(mRedValue, mGreenValue, mBlueValue, hsv);
            Log.d(TAG, " onColorSelected hsv " + hsv[0] + " " + hsv[1] + " " + hsv[2]);


            updateCircleColor();
            registerEditTextListener();

            // Both flags are one-shot: XOR with true turns a set flag back to false before the
            // next report.
            if (alphaChanged)
                alphaChanged^=true;

            if (etChanged)
                etChanged^=true;
        }
    };

    int mAlpha = 0xFF;
    /**
     * Applies the slider position as palette opacity. While a typed edit is in progress, the
     * stored mAlpha is re-applied instead, so the slider move does not change the palette.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            alphaChanged = true;
            if(etChanged ) {
                updateSeekbarWith(mAlpha);
            } else {
                Log.d(TAG, "seekbar onProgressChanged " + i + " " + mRedValue + " " + mGreenValue + " " + mBlueValue);
                final Point point = mColorPickerView.getSelectedPoint();
                updateSeekbarWith(i);
                mAlpha = i;
                // Posted so that the selector is put back at its earlier point only after this
                // callback has returned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mColorPickerView.setSelectorPoint(point.x, point.y);
                    }
                },1);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.color_picker_view, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRedEt = (EditText)getView().findViewById(R.id.et_red);
        mGreenEt = (EditText)getView().findViewById(R.id.et_green);
        mBlueEt = (EditText)getView().findViewById(R.id.et_blue);
        mHexEt = (EditText)getView().findViewById(R.id.et_hex);
        mOpacitySlider = (SeekBar)getView().findViewById(R.id.opacity_seekbar);

        mRightCircle =(Button) getView().findViewById(R.id.btb_circle);

        // The range 0 to 255 matches Drawable.setAlpha. Progress is set before the listener is
        // attached, so this initial value does not run the listener while mColorPickerView is
        // still null.
        mOpacitySlider.setMax(0xFF);
        mOpacitySlider.setProgress(0xFF);
        mAlpha = 0xFF;
        mOpacitySlider.setOnSeekBarChangeListener(seekBarChangeListener);

        mColorPickerView = (com.skydoves.colorpickerpreference.ColorPickerView) getView().findViewById(R.id.colorPickerView);
        mColorPickerView.setColorListener(colorListener);

        mPaletteImage = getResources().getDrawable(R.drawable.color_palette);
        mColorPickerView.setPaletteDrawable(mPaletteImage);

        registerEditTextListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Scales each channel by mBlackValue/255 in integer arithmetic, which truncates: 200 at
     * opacity 128 gives 25600/255 = 100. Both callers, in colorListener, have already detached the
     * watchers that these writes would trigger.
     */
    private void updateEditTexts(int[] color) {
        Log.d(TAG, "updateEditTexts");
        int red = Math.round(color[0]*mBlackValue/0xFF);
        int green = Math.round(color[1]*mBlackValue/0xFF);
        int blue = Math.round(color[2]*mBlackValue/0xFF);

        mRedEt.setText("" + red);
        mGreenEt.setText("" + green);
        mBlueEt.setText("" + blue);


        // %02X pads each channel to two uppercase digits, so 10, 200, 255 gives 0AC8FF.
        String hex = String.format("%02X", red) + String.format("%02X", green) + String.format("%02X", blue);

        mHexEt.setText(hex);
    }

    /**
     * TextView keeps watchers in a list without checking for duplicates. Every call here is paired
     * with an earlier unregisterEditTextListener, except the first one in onActivityCreated.
     */
    private void registerEditTextListener() {
        Log.d(TAG, "registerEditTextListener " + mRedValue + ", " + mGreenValue + ", " + mBlueValue);
        mRedEt.addTextChangedListener(redListener);
        mGreenEt.addTextChangedListener(greenListener);
        mBlueEt.addTextChangedListener(blueListener);
        mHexEt.addTextChangedListener(hexListener);
        Log.d(TAG, "registerEditTextListener after" + mRedValue + ", " + mGreenValue + ", " + mBlueValue);
    }

    private void unregisterEditTextListener() {
        Log.d(TAG, "unregisterEditTextListener");
        mRedEt.removeTextChangedListener(redListener);
        mGreenEt.removeTextChangedListener(greenListener);
        mBlueEt.removeTextChangedListener(blueListener);
        mHexEt.removeTextChangedListener(hexListener);
    }

    /**
     * Only the hex watcher is detached, so this rewrite does not run hexListener, which would
     * rewrite the decimal field being typed in.
     */
    private void updateHexValue() {
        Log.d(TAG, "updateHexValue");
        mHexEt.removeTextChangedListener(hexListener);
        String hex = String.format("%02X", mRedValue) + String.format("%02X", mGreenValue) + String.format("%02X", mBlueValue);
        mHexEt.setText(hex);
        mHexEt.addTextChangedListener(hexListener);
    }

    /**
     * Maps the hue to a point on a circle centred in the view, with a radius of half the measured
     * width; only hsv[0] is used. For width 400, hue 0 gives (400, 200) and hue 90 gives (200,
     * 400), because y grows downward. Before layout the width is 0, so every hue maps to (0, 0).
     */
    private float[] pointAtHueSaturation(float[] hsv) {
        Log.d(TAG, "pointAtHueSaturation" + hsv[0] + " , " +  hsv[1]);
        float[] point = new float[2];
        float diameter = (float) (mColorPickerView.getMeasuredWidth() / 2);
        point[0] = (float) Math.cos(Math.toRadians(hsv[0])) * diameter + diameter;
        point[1] = diameter + (float) Math.sin(Math.toRadians(hsv[0])) * diameter;
        return point;

    }

    /**
     * Removes the wheel's colour listener while the palette alpha changes and the drawing cache is
     * rebuilt, so that work reports no colour. mBlackValue then holds the value that the channel
     * scaling uses.
     */
    private void updateSeekbarWith(int alpha) {
        Log.d(TAG, "updateSeekBar");

        mColorPickerView.setColorListener(null);

        mPaletteImage.setAlpha(alpha);
        mBlackValue = alpha;

        mColorPickerView.buildDrawingCache();
        mColorPickerView.setColorListener(colorListener);
        updateCircleColor();

    }

    private void updateColorBar() {
        Log.d(TAG, "updateColorBar " + mRedValue + ", " + mGreenValue + ", " + mBlueValue);
        mOpacitySlider.setOnSeekBarChangeListener(null);
        int[] rgb = {mRedValue, mGreenValue, mBlueValue};
        Arrays.sort(rgb);

        Log.d(TAG, "updateColorBar " + mRedValue + ", " + mGreenValue + ", " + mBlueValue + "; max=" + rgb[2]);
        mOpacitySlider.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Places the selector at the stored colour's hue with both the colour listener and the
     * watchers detached, so placing it refills no field.
     */
    private void updateColorWheel() {
        Log.d(TAG, "updateColorWheel " + mRedValue + ", " + mGreenValue + ", " + mBlueValue);
        unregisterEditTextListener();
        mColorPickerView.setColorListener(null);
        float[] hsv = new float[3];
        Color.RGBToHSV(mRedValue, mGreenValue, mBlueValue, hsv);
        float[] point = pointAtHueSaturation(hsv);
        mColorPickerView.setSelectorPoint(Math.round(point[0]),Math.round( point[1]));
        mColorPickerView.setColorListener(colorListener);
        registerEditTextListener();
        updateCircleColor();
    }

    /**
     * Runs after a typed channel change. Once updateColorWheel has placed the selector silently,
     * the same point is set again with colorListener attached. Any report from the wheel then
     * arrives while etChanged is still true, so the typed fields stay as they are.
     */
    private void updateColorPicker() {
        Log.d(TAG, "updateColorPicker " + mRedValue + ", " + mGreenValue + ", " + mBlueValue);
        updateColorBar();
        updateColorWheel();
        updateCircleColor();

        float[] hsv = new float[3];
        Color.RGBToHSV(mRedValue, mGreenValue, mBlueValue, hsv);
        float[] point = pointAtHueSaturation(hsv);
        Log.e(TAG, point[0] + " " + point[1]);
        int x = Math.round(point[0]);
        int y = Math.round(point[1]);
        Log.e(TAG, x + " " + y);
        mColorPickerView.setSelectorPoint(x,y);
        mOpacitySlider.setOnSeekBarChangeListener(seekBarChangeListener);

    }

    /**
     * Paints the preview from the stored channels, converted to HSV and back to a colour.
     * getCurrent picks the drawable for the button's present state, which must be a
     * GradientDrawable or the cast fails.
     */
    private void updateCircleColor() {

        int [] colorRGB = mColorPickerView.getColorRGB();
        Log.e(TAG, "updateCircleColor" + colorRGB[0] + " " + colorRGB[1] + " " +colorRGB[2]);

        float[] hsv = new float[3];
        Color.RGBToHSV(mRedValue, mGreenValue, mBlueValue, hsv);

        ((GradientDrawable)mRightCircle
                .getBackground().getCurrent()).setColor(Color.HSVToColor(hsv));

    }
    private void updateCircleColorWithGlobalRGB() {
        ((GradientDrawable)mRightCircle
                .getBackground().getCurrent()).setColor(Color.rgb(mRedValue, mGreenValue, mBlueValue));
    }
}
