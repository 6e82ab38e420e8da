/*
 * Lets the user pick an LED colour and brightness with a colour wheel, seven preset swatches, red,
 * green and blue boxes, a hex box and a 0–100 slider, and pushes each choice to the selected
 * lighting group. Every input path writes the shared state (mRedValue, mGreenValue, mBlueValue,
 * mHSV, mBlackValue) and then calls setDeviceLEDHandler, which sends through mHandler to
 * setDeviceLED and LightingColorViewModel. In the other direction, the SelectedLightingViewModel
 * observer and the REFRESH_LEDCONTROL broadcast load a stored or device colour into the widgets.
 * Setting a widget's text or progress fires its own listener, so listeners are detached around
 * programmatic updates, and the flags tested in checkFlags drop events that re-enter. Views are
 * bound in onActivityCreated; the receiver and device are set up in onResume and released in
 * onPause.
 */
package com.fennolor.apps.xficonnect.widget;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.ViewModel.LightingColorViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedLightingViewModel;
import com.fennolor.apps.xficonnect.widget.colorpicker.ColorPicker;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Date;
import java.util.List;

public class ColorPickerViewX extends Fragment {

    private static final String TAG = "SBConnect.ColorPickerView";
    private SeekBar mOpacitySlider  = null;
    private EditText mRedEt         = null;
    private EditText mGreenEt       = null;
    private EditText mBlueEt        = null;
    private EditText mHexEt         = null;
    private Button mRightCircle     = null;
    private String hexCharacterSet  = "0123456789ABCDEF";

    private SbxDeviceManager mDeviceManager;
    private Button mBlueSwatch      = null;
    private Button mPurpleSwatch    = null;
    private Button mRedSwatch       = null;
    private Button mOrangeSwatch    = null;
    private Button mGreenSwatch     = null;
    private Button mCyanSwatch      = null;
    private Button mWhiteSwatch     = null;
    /**
     * Taken from the device manager in onResume; the broadcast receiver reads its LED_ fields, so
     * the receiver depends on onResume having run.
     */
    private SbxDevice mDevice;
    private DeviceRepository mRepository;

    // Current colour and brightness (0-100).
    private int mRedValue           = 255;
    private int mGreenValue         = 255;
    private int mBlueValue          = 255;
    /**
     * Brightness on 0–100, matching the slider range; setDeviceLED scales it to a 0–255 alpha
     * before sending.
     */
    private int mBlackValue         = 100;

    /**
     * Hue in degrees, saturation 0–1, and value kept on 0–100 by the text, wheel and slider paths;
     * doUpdateForHexChanged stores value on the 0–1 scale instead, so readers of mHSV[2] must
     * allow for both.
     */
    private float[] mHSV            = {0f,0f,100f};

    /**
     * Counts setDeviceLEDHandler calls so that every seventh call is also sent immediately.
     */
    private long    mCounter        = 0;

    /**
     * The only message code handleMessage acts on; setDeviceLEDHandler removes pending messages of
     * this code before queuing a new one.
     */
    public static final int MSG_SET_DEVICE_LED = 0;
    public static final int MESSAGE_COUNT = 1;

    private LightingColorViewModel lightingColorViewModel;
    private SelectedLightingViewModel selectedLightingViewModel;

    /**
     * Set by the selected-light-model observer and null until it first fires; setDeviceLED and the
     * receiver touch it only when non-null.
     */
    private LightingModel mActiveLightingModel;

    /**
     * Set true by the RGB text listeners and false by the swatch, hex, slider and wheel paths;
     * while true, the group observer leaves the RGB boxes as the user typed them.
     */
    boolean isRBGEditTextTouched;

    ColorPicker colorPicker;

    /**
     * Sets the RGB boxes to the swatch colour, then syncs the slider to the brightness that colour
     * produced.
     */
    public View.OnClickListener swatchClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            isRBGEditTextTouched = false;

            switch (view.getId()) {
                case R.id.btc_blue:
                    // Each setText fires the attached RGB listener, which parses all three boxes
                    // and sends, so the swatch is applied box by box; the throttle in
                    // setDeviceLEDHandler mostly collapses those partial colours into the final
                    // one.
                    mRedEt.setText("0");
                    mGreenEt.setText("0");
                    mBlueEt.setText("255");
                    // By now the blue listener has put the swatch's HSV value on 0–100 into mHSV;
                    // for orange, 252/255 gives 98.8, which rounds to 99.
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_purple:
                    mRedEt.setText("170");
                    mGreenEt.setText("0");
                    mBlueEt.setText("255");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_red:
                    mRedEt.setText("255");
                    mGreenEt.setText("0");
                    mBlueEt.setText("0");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_orange:
                    mRedEt.setText("252");
                    mGreenEt.setText("94");
                    mBlueEt.setText("0");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_green:
                    mRedEt.setText("0");
                    mGreenEt.setText("255");
                    mBlueEt.setText("0");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_cyan:
                    mRedEt.setText("0");
                    mGreenEt.setText("255");
                    mBlueEt.setText("255");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
                case R.id.btc_white:
                    mRedEt.setText("255");
                    mGreenEt.setText("255");
                    mBlueEt.setText("255");
                    mBlackValue = Math.round(mHSV[2]);
                    break;
            }
            // Updates the picker alpha and slider with the slider listener detached, so this does
            // not send a second time.
            updateSeekbarWith(mBlackValue);
        }
    };

    /**
     * Lets the receiver apply only the first refresh carrying a colour after each onResume;
     * onPause clears it.
     */
    boolean isBroadcastCalled = false;
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                try {
                    if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                        // Update LED status
                        Log.d(TAG, "[mBroadcastListener] recv ACTION_REFRESH_LEDCONTROL.");

                        // The first entry of the device's colour list is taken as a packed Android
                        // ARGB int.
                        if (mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.size() != 0) {
                            Integer rgba = mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.get(0);
                            Integer mode = mDevice.LED_CURRENT_MODE;
                            Integer gradient = mDevice.LED_GRADIENT_FIELD_BITS;

                            if (rgba != null && !isBroadcastCalled) {
                                isBroadcastCalled = true;
                                List<LightingGroupModel> list = selectedLightingViewModel.getSelectedLightGroupModels().getValue();

                                if (list != null) {
                                    // Only the first selected group receives the device colour; an
                                    // empty list throws here and the catch below drops the
                                    // broadcast.
                                    LightingGroupModel lightingGroupModel = list.get(0);

                                    lightingGroupModel.setRed(Color.red(rgba));
                                    lightingGroupModel.setGreen(Color.green(rgba));
                                    lightingGroupModel.setBlue(Color.blue(rgba));
                                    lightingGroupModel.setAlpha(Color.alpha(rgba));

                                    // Saving the group through the view model can fire the
                                    // selected-group observer, which then moves the device colour
                                    // into the widgets.
                                    lightingColorViewModel.update(lightingGroupModel);

                                    if (mActiveLightingModel != null) {
                                        mActiveLightingModel.setUpdatedAt(new Date());

                                        if (mode != null) {
                                            mActiveLightingModel.setMode(mode);
                                        }

                                        if (gradient != null) {
                                            mActiveLightingModel.setGradient(gradient);
                                        }

                                        lightingColorViewModel.update(mActiveLightingModel);
                                    }
                                }
                            } else if (rgba == null && !isBroadcastCalled) {
                                // The device reported no colour yet, so the colour is requested
                                // again and a later broadcast can retry.
                                getLEDColorsFromDevice();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as mDevice still null, is logged and this broadcast is
                    // ignored.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs the delayed sends queued by setDeviceLEDHandler on the main thread; msg.obj carries the
     * four Integers red, green, blue and brightness 0–100, in that order.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if ((msg.what == MSG_SET_DEVICE_LED)) {
                    try {
                        Object[] objs = (Object[])msg.obj;
                        int red   = ((Integer)objs[0]).intValue();
                        int green = ((Integer)objs[1]).intValue();
                        int blue  = ((Integer)objs[2]).intValue();
                        int black = ((Integer)objs[3]).intValue();

                        setDeviceLED( red, green, blue, black );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_picker_view, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, " ColourPickerViewX " );

        // The views exist only after onCreateView, so binding happens here and not in onCreate.
        mRedEt  = (EditText)  getView().findViewById(R.id.et_red);
        mGreenEt = (EditText)  getView().findViewById(R.id.et_green);
        mBlueEt = (EditText)  getView().findViewById(R.id.et_blue);
        mHexEt  = (EditText)  getView().findViewById(R.id.et_hex);

        mOpacitySlider  = (SeekBar)   getView().findViewById(R.id.opacity_seekbar);
        mRightCircle    = (Button) getView().findViewById(R.id.btb_circle);

        mBlueSwatch     = (Button) getView().findViewById(R.id.btc_blue);
        mPurpleSwatch   = (Button) getView().findViewById(R.id.btc_purple);
        mRedSwatch      = (Button) getView().findViewById(R.id.btc_red);
        mOrangeSwatch   = (Button) getView().findViewById(R.id.btc_orange);
        mGreenSwatch    = (Button) getView().findViewById(R.id.btc_green);
        mCyanSwatch     = (Button) getView().findViewById(R.id.btc_cyan);
        mWhiteSwatch    = (Button) getView().findViewById(R.id.btc_white);

        // All seven swatches share one listener, which switches on the view id.
        mBlueSwatch.setOnClickListener(swatchClickListener);
        mPurpleSwatch.setOnClickListener(swatchClickListener);
        mRedSwatch.setOnClickListener(swatchClickListener);
        mOrangeSwatch.setOnClickListener(swatchClickListener);
        mGreenSwatch.setOnClickListener(swatchClickListener);
        mCyanSwatch.setOnClickListener(swatchClickListener);
        mWhiteSwatch.setOnClickListener(swatchClickListener);

        // Scoped to the activity, so these view models are the same instances other fragments of
        // that activity get.
        lightingColorViewModel = ViewModelProviders.of(getActivity()).get(LightingColorViewModel.class);
        selectedLightingViewModel = ViewModelProviders.of(getActivity()).get(SelectedLightingViewModel.class);

        // Asks the device for the static-mode colour customisation; the receiver handles the
        // refresh once it is registered in onResume, which also repeats this request.
        getLEDColorsFromDevice();

        // Loads the selected group's stored colour into the state and widgets; LiveData delivers
        // to it only once the fragment is started, which is after the defaults set below.
        selectedLightingViewModel.getSelectedLightGroupModels().observe(this, new Observer<List<LightingGroupModel>>() {
            @Override
            public void onChanged(List<LightingGroupModel> list) {

                Log.d(TAG, "ColorPickerViewX RGBA onChanged");
                for (int i = 0, j = list.size(); i < j; i++) {
                    // Each pass reads entry 0, so the widgets take the first group's colour
                    // whatever the list length; an empty list runs no pass.
                    LightingGroupModel lightingGroupModel = list.get(0);

                    mRedValue   = lightingGroupModel.getRed();
                    mGreenValue = lightingGroupModel.getGreen();
                    mBlueValue  = lightingGroupModel.getBlue();

                    // Alpha 0–255 becomes brightness 0–100: alpha 255 gives 99.6, rounded to 100;
                    // alpha 128 gives 50.
                    mBlackValue = Math.round((lightingGroupModel.getAlpha() / 256.0f) * 100.0f);
                    Color.colorToHSV(Color.rgb(mRedValue, mGreenValue, mBlueValue), mHSV);
                    // Color.colorToHSV yields value 0–1; scaling to 0–100 matches the slider and
                    // the text listeners.
                    mHSV[2] *= 100.0F;

                    Log.d(TAG, "ColorPickerViewX RGBA: " + String.format("%02X %02X %02X %02X", mRedValue, mGreenValue, mBlueValue, lightingGroupModel.getAlpha()));

                    // Tells the colour view model which group later sends update, through the
                    // group's UUID and index.
                    lightingColorViewModel.selectLightingGroup(lightingGroupModel.getUUID(), lightingGroupModel.getIndex());
                    // The RGB listeners come off before the picker and boxes are rewritten, so
                    // these programmatic changes do not go back to the device.
                    unregisterEditTextListener(false);
                    setColor();

                    int [] p_hex = {mRedValue, mGreenValue, mBlueValue};

                    if (!isRBGEditTextTouched)
                    {
                        // updateEditTexts detaches and reattaches the listeners itself; detaching
                        // once more here leaves the attach count balanced for the
                        // registerEditTextListener call at the end.
                        updateEditTexts(p_hex);
                        unregisterEditTextListener(false);
                    }

                    // Hex box, preview circle and slider are refreshed whether or not the RGB
                    // boxes were.
                    updateHexValue(p_hex);
                    updateCircleColor(p_hex);
                    updateSeekbarWith(mBlackValue);

                    // Restores exactly one copy of each RGB listener; addTextChangedListener adds
                    // duplicates, so the detach and attach calls must stay paired.
                    registerEditTextListener(false);
                }
            }
        });

        selectedLightingViewModel.getSelectedLightModel().observe(this, new Observer<LightingModel>() {
            @Override
            public void onChanged(LightingModel lightingModel) {
                // Kept so colour sends and broadcasts can stamp its update time and store mode and
                // gradient.
                mActiveLightingModel = lightingModel;
            }
        });

        // The slider starts at full brightness; a later group observer call replaces this through
        // updateSeekbarWith.
        mOpacitySlider.setMax(100);
        mOpacitySlider.setProgress(100);
        mBlackValue = 100; // default value

        //Add on progress changed method
        mOpacitySlider.setOnSeekBarChangeListener(seekBarChangeListener);

        colorPicker = (ColorPicker) getView().findViewById(R.id.colorPickerView);
        colorPicker.setListener(colorPickerListener);
        colorPicker.setCenter();

        // Defaults are set before the listeners are attached, so they are not sent to the device.
        mRedEt.setText("0");
        mGreenEt.setText("0");
        mBlueEt.setText("255");
        mHexEt.setText("0000FF");

        // The preview circle starts white while the boxes show pure blue; the group observer
        // aligns both once it delivers.
        int [] p_startup = {255,255,255};
        updateCircleColor(p_startup);

        // Passing true also attaches the hex listener, the only place in onActivityCreated that
        // does.
        registerEditTextListener(true);
    }

    /**
     * Moves the wheel to the current RGB; the listener is detached for the setColor call, so any
     * callback the picker makes meanwhile is not handled here.
     */
    private void setColor() {
        Log.d(TAG, " set Color RGB " + mRedValue + " " + mGreenValue + " " + mBlueValue);
        int rgb = Color.rgb(mRedValue, mGreenValue, mBlueValue);
        colorPicker.setListener(null);
        colorPicker.setColor(rgb);
        colorPicker.setListener(colorPickerListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
        // Registered only between onResume and onPause; onPause unregisters it, so each resume
        // registers it once.
        getActivity().registerReceiver(mBroadcastListener, filter);

        // The device is fetched on each resume, so a device change between pauses is picked up
        // before the colour request below.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mRepository = DeviceRepository.getInstance(getActivity().getApplication());

        getLEDColorsFromDevice();
    }

    private void getLEDColorsFromDevice() {
        // Sends the same colour request as onActivityCreated and the receiver's retry.
        MalcolmHelper.getInstance().getLightingMalcolmModeCustomization(LEDControl.TARGET_TYPE.MODE.getValue(),
                LEDControl.MODES.STATIC.getValue(), LEDControl.CUSTOMIZATION.COLOUR.getValue(), 1, 1);
    }

    private void updateEditTexts(int[] rgb) {
        // Detaching first stops the setText calls below from each firing a parse and device send.
        unregisterEditTextListener(false);

        Log.d(TAG, "updateEditTexts " + rgb[0] + " " + rgb[1] + " " + rgb[2] + " ; " + mBlackValue);
        mRedEt.setText(Integer.toString(rgb[0]));
        // Puts the cursor at the end of each rewritten value so further typing appends.
        mRedEt.setSelection(mRedEt.length());

        mGreenEt.setText(rgb[1] + "");
        mGreenEt.setSelection(mGreenEt.length());

        mBlueEt.setText(rgb[2] + "");
        mBlueEt.setSelection(mBlueEt.length());

        //Once done, add the listener back.
        registerEditTextListener(false);
    }

    private void setHexET(int[] rgb)
    {
        // Detached unconditionally, unlike updateHexValue, which leaves the listener alone while a
        // hex edit is in progress.
        mHexEt.removeTextChangedListener(hexListener);

        String redHex = String.format("%02X", rgb[0]);
        String greenHex = String.format("%02X", rgb[1]);
        String blueHex = String.format("%02X", rgb[2]);

        mHexEt.setText(redHex + greenHex + blueHex );
        mHexEt.addTextChangedListener(hexListener);
    }

    private void registerEditTextListener(boolean areAllTextBoxesModified)
    {
        // listenerAdded is true only while this method runs, and checkFlags rejects any text event
        // it raises in that time.
        listenerAdded = true;
        mRedEt.addTextChangedListener(redListener);
        // On focus loss an empty box is refilled with its current component, so the other
        // listeners always find a number to parse there.
        mRedEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mRedEt.getText().length() == 0) {
                    mRedEt.setText(Integer.toString(mRedValue));
                }
            }
        });
        mGreenEt.addTextChangedListener(greenListener);
        mGreenEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mGreenEt.getText().length() == 0) {
                    mGreenEt.setText(Integer.toString(mGreenValue));
                }
            }
        });
        mBlueEt.addTextChangedListener(blueListener);
        mBlueEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mBlueEt.getText().length() == 0) {
                    mBlueEt.setText(Integer.toString(mBlueValue));
                }
            }
        });
        // The hex listener is added only when asked for and no hex edit is in progress; otherwise
        // its attachment is left as it is.
        if (areAllTextBoxesModified && !hexChanged) {
            mHexEt.addTextChangedListener(hexListener);
        }
        mHexEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fewer than six hex digits on focus loss reverts the box to the current colour,
                // e.g. red 255, green 128, blue 0 gives "FF8000".
                if(!hasFocus && mHexEt.getText().length() < 6) {
                    String redHex = String.format("%02X", mRedValue);
                    String greenHex = String.format("%02X", mGreenValue);
                    String blueHex = String.format("%02X", mBlueValue);
                    mHexEt.setText(redHex + greenHex + blueHex );
                }
            }
        });

        listenerAdded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(mBroadcastListener);
        // Cleared so that the next resume accepts one colour broadcast again.
        isBroadcastCalled = false ;
    }

    private void unregisterEditTextListener(boolean areAllTextBoxesModified)
    {
        // Mirrors registerEditTextListener; the hex listener comes off only when asked for and no
        // hex edit is running.
        listenerAdded = true;
        mRedEt.removeTextChangedListener(redListener);
        mGreenEt.removeTextChangedListener(greenListener);
        mBlueEt.removeTextChangedListener(blueListener);

        if (areAllTextBoxesModified && !hexChanged) {
            mHexEt.removeTextChangedListener(hexListener);
        }
        listenerAdded = false;
    }

    private void updateHexValue(int[] rgb) {
        Log.d(TAG, "updateHexValue withRGB " + rgb[0] + " " + rgb[1] + " " + rgb[2]);
        // While the hex listener itself is running (hexChanged true), it is left attached;
        // otherwise it is detached so the setText below does not re-parse and resend.
        if (!hexChanged) {
            mHexEt.removeTextChangedListener(hexListener);
        }

        String redHex = String.format("%02X", rgb[0]);
        String greenHex = String.format("%02X", rgb[1]);
        String blueHex = String.format("%02X", rgb[2]);

        mHexEt.setText(redHex + greenHex + blueHex);

        if (!hexChanged) {
            mHexEt.addTextChangedListener(hexListener);
        }

    }

    private void updateSeekbarWith(int alpha) {
        // The picker's alpha and the slider both take brightness on 0–100.
        colorPicker.setAlphaValue(alpha);
        // Detached during setProgress so a programmatic change does not run
        // doUpdateForSeekbarChanged and resend.
        mOpacitySlider.setOnSeekBarChangeListener(null);
        mOpacitySlider.setProgress(alpha);
        mOpacitySlider.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void updateCircleColor(int[] rgb) {
        Log.d(TAG, " update Cirlce color with rgb a=255 " + rgb[0] + " " + rgb[1] + " " + rgb[2]);

        // Needs the circle's current background drawable to be a GradientDrawable, or the cast
        // throws; alpha is forced to 255 so the preview ignores brightness.
        GradientDrawable bgShape = (GradientDrawable)mRightCircle.getBackground().getCurrent();
        bgShape.setColor(Color.argb(255, rgb[0], rgb[1], rgb[2]));
    }

    private void updateCircleColorWithGlobalRGB() {
        //set background color of circle here.
        GradientDrawable bgShape = (GradientDrawable)mRightCircle.getBackground().getCurrent();
        // Same preview as updateCircleColor, taken from the current state fields and always
        // opaque.
        bgShape.setColor(Color.rgb(mRedValue, mGreenValue, mBlueValue));
    }

    //Takes the brightness from the current HSV value
    private void doUpdateForTextChanged()
    {
        // The text listeners have just put value on 0–100, so e.g. 0.8 becomes 80 and brightness
        // follows the typed colour.
        mBlackValue = Math.round(mHSV[2]);
    }

    //Parses the hex string into RGB and derives HSV and brightness from it
    private void doUpdateForHexChanged(String hex)
    {
        try
        {
            // Each pair is parsed only if the text is long enough: "FF" sets red alone, "FF80"
            // sets red and green. With longer text, only the first six characters count. A non-hex
            // pair throws inside the try below and is passed on to the caller, which restores the
            // components.
            if (hex.length() >= 2) {
                mRedValue = Integer.parseInt(hex.subSequence(0, 2).toString(), 16);
            }

            if (hex.length() >= 4) {
                mGreenValue = Integer.parseInt(hex.subSequence(2, 4).toString(), 16);
            }

            if (hex.length() == 6) {
                mBlueValue = Integer.parseInt(hex.subSequence(4, 6).toString(), 16);
            }

            // A fresh array replaces mHSV, so the value element is on Color.colorToHSV's 0–1
            // scale.
            float[] hsv = new float[3];
            Color.colorToHSV(Color.rgb(mRedValue, mGreenValue, mBlueValue), hsv);
            mHSV = hsv;
            // Value is always at most 1 here, so it is scaled: "804020" gives red 128, green 64,
            // blue 32, value 128/255 = 0.502, brightness 50.
            mBlackValue = Math.round(mHSV[2] <= 1.0F ? mHSV[2] * 100.0F : mHSV[2]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    //Recomputes RGB from the current hue/saturation and the slider brightness
    private void doUpdateForSeekbarChanged()
    {
        float[] hsv = new float[3];

        // The slider max is 100, so this only trims out-of-range values: 150 becomes 50; 100
        // itself is kept.
        if(mBlackValue > 100)
        {
            mBlackValue = (mBlackValue % 100);
        }

        // Keeps the current hue and saturation and puts the slider brightness on 0–100 as value.
        hsv[2] = mBlackValue;
        hsv[0] = mHSV[0];
        hsv[1] = mHSV[1];
        Log.d(TAG, "    --- HEX " + mRedValue + " " + mGreenValue + " " + mBlueValue);

        // Writes mHSV and recomputes the RGB fields before the send, so the device gets the dimmed
        // colour.
        doUpdateForColourWheelPressed(hsv);
        setDeviceLEDHandler( mRedValue, mGreenValue, mBlueValue, mBlackValue );
    }


    //Updates the HSV state and the RGB values derived from it
    private void doUpdateForColourWheelPressed(float[] hsv)
    {
        // Copies into the current mHSV array element by element; callers such as the wheel
        // listener pass arrays they then discard.
        mHSV[0] = hsv[0];
        mHSV[1] = hsv[1];
        mHSV[2] = hsv[2];
        Log.d(TAG, " HSV - " + mHSV[0] + " " + mHSV[1] + " "  + mHSV[2]);
        // Expects value on 0–100 (or a 0–1 fraction); see hsvToRGB.
        int[] p_rgb = hsvToRGB(mHSV[0],mHSV[1],mHSV[2]);
        mRedValue   = p_rgb[0];
        mGreenValue = p_rgb[1];
        mBlueValue  = p_rgb[2];
    }

    int callCounter = 0;
    /**
     * Counts gated text events: calls with callCounter 0 through 3 pass, and the fifth resets the
     * counter and reports true, so checkFlags rejects one event in five unless the hex listener
     * has zeroed the counter.
     */
    private boolean isCalledMultipleTimes() {
        // This also runs from the hex listener's log line, so that logging call advances the
        // counter too.
        if (callCounter > 3) {
            Log.d(TAG, " Called too many times! Resetting");
            callCounter = 0;
            return true;
        }
        callCounter++;
        return false;
    }

    /**
     * Guard flags read by checkFlags: each is raised by one input path and cleared together by
     * resetAllFlags.
     */
    boolean listenerAdded = false;
    /**
     * Raised while the hex listener parses; blocks the RGB listeners and the slider listener until
     * the flags are reset.
     */
    boolean hexChanged    = false;
    /**
     * Raised when a typed RGB value is accepted; the slider listener then keeps mBlackValue
     * instead of taking the slider progress.
     */
    boolean etChanged     = false;
    /**
     * Handles typed red: a value in 0–255 updates the state and is sent; anything else reverts the
     * box to the last accepted red.
     */
    private TextWatcher redListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // -1 for empty text, so the gate below skips an emptied box and the focus listener
            // refills it later.
            int last = s.length() - 1;

            Log.d(TAG,"onTextChanged Red " + s.toString() + " " + mGreenValue + " " + mBlueValue + " last=" + last);
            isRBGEditTextTouched = true;
            // Rejected events are skipped without touching the state or the flags.
            if (checkFlags() && last >= 0 && s.length() > 0) {
                try {
                    // Parsing "256" succeeds here and is caught by the range test; non-digits
                    // throw NumberFormatException.
                    int redValue = Integer.parseInt(s.toString());

                    if ((redValue <= 255) && (redValue >= 0)) {
                        etChanged = true;
                        mRedValue = Integer.parseInt(s.toString());
                        prevValues[1] = Integer.parseInt(s.toString());

                        // The other two components are read from their boxes, so an empty box
                        // there also throws NumberFormatException and the catch below handles it.
                        mGreenValue = Integer.parseInt(mGreenEt.getText().toString());
                        mBlueValue = Integer.parseInt(mBlueEt.getText().toString());

                        //Calculate the respective values of hsv/brightness
                        float[] hsv = new float[3];
                        // Example: 255, 128, 0 gives value 1.0, scaled to brightness 100.
                        Color.colorToHSV(Color.rgb(mRedValue, mGreenValue, mBlueValue), hsv);
                        hsv[2] *= 100.0F;
                        mHSV = hsv;

                        doUpdateForTextChanged();

                        // Brightness sent is the colour's own HSV value, not the slider's, so
                        // typing a darker colour lowers brightness.
                        setDeviceLEDHandler(mRedValue, mGreenValue, mBlueValue, (int) mHSV[2]);
                    } else {
                        // Restores the last accepted red, kept in prevValues[1]; the setText fires
                        // this listener again with that value.
                        mRedEt.setText(Integer.toString(prevValues[1]));
                        mRedEt.setSelection(last);

                    }
                } catch (NumberFormatException e) {
                    // Covers non-numeric text in any of the three boxes, which restores red to its
                    // last accepted value.
                    e.printStackTrace();
                    if (last >= 0) {
                        mRedEt.setText(Integer.toString(prevValues[1]));
                        mRedEt.setSelection(mRedEt.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //resetflags
                resetAllFlags();
            } else {
                Log.d(TAG, " red : SKipped");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher greenListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            int last = s.length() - 1;

            Log.d(TAG,"onTextChanged green " + s.toString() + " " + mGreenValue + " " + mBlueValue + " last=" + last);
            isRBGEditTextTouched = true;
            // Same flow as red, but a rejected value loses its final character instead of
            // reverting to a stored value.
            if (checkFlags() && last >=0) {
                try {
                    int greenValue = Integer.parseInt(s.toString());

                    if ((greenValue <= 255) && (greenValue >= 0)) {
                        mGreenValue = greenValue;

                        etChanged = true;
                        prevValues[2] = Integer.parseInt(s.toString());

                        // Red and blue come from their boxes, so an empty box there lands in the
                        // NumberFormatException catch, which trims this box.
                        mRedValue = Integer.parseInt(mRedEt.getText().toString());
                        mBlueValue = Integer.parseInt(mBlueEt.getText().toString());

                        //Calculate the respective values of hsv/brightness
                        float[] hsv = new float[3];
                        Color.colorToHSV(Color.rgb(mRedValue, mGreenValue, mBlueValue), hsv);
                        hsv[2] *= 100.0F;
                        mHSV = hsv;

                        Log.d(TAG, "onTextChanged green " + mRedValue + " " + mGreenValue + " " + mBlueValue + " black=" + mBlackValue + " / " + hsv[2]);

                        doUpdateForTextChanged();

                        setDeviceLEDHandler(mRedValue, mGreenValue, mBlueValue, (int) mHSV[2]);

                    } else {
                        //Drop the last typed character
                        mGreenEt.setText(s.toString().substring(0, last));
                        // last is the new length, so the cursor sits at the end of the shortened
                        // text, e.g. "256" becomes "25" with the cursor at 2.
                        mGreenEt.setSelection(last);

                    }
                } catch (NumberFormatException e) {
                    // Trimming the final character also happens when the failure came from another
                    // box's parse.
                    mGreenEt.setText(s.toString().substring(0,last));
                    mGreenEt.setSelection(mGreenEt.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //resetflags
                resetAllFlags();

            } else {
                Log.d(TAG, " Green : SKipped");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher blueListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Log.d(TAG,"onTextChanged blue");
            isRBGEditTextTouched = true;

            int last = s.length() - 1;
            if (checkFlags() && last >= 0) {
                try {
                    int blueValue = Integer.parseInt(s.toString());

                    if ((blueValue <= 255) && (blueValue >= 0)) {
                        etChanged = true;
                        mBlueValue = blueValue;

                        // Stores the accepted blue; only prevValues[1] is read back, by the red
                        // listener.
                        prevValues[3] = Integer.parseInt(s.toString());
                        mGreenValue = Integer.parseInt(mGreenEt.getText().toString());
                        mRedValue = Integer.parseInt(mRedEt.getText().toString());

                        //Calculate the respective values of hsv/brightness
                        float[] hsv = new float[3];
                        Color.colorToHSV(Color.rgb(mRedValue, mGreenValue, mBlueValue), hsv);
                        hsv[2] *= 100.0F;
                        mHSV = hsv;

                        Log.d(TAG, "onTextChanged blue " + mRedValue + " " + mGreenValue + " " + mBlueValue + " black=" + mBlackValue + " / " + hsv[2]);

                        doUpdateForTextChanged();

                        setDeviceLEDHandler(mRedValue, mGreenValue, mBlueValue, (int) mHSV[2]);
                    } else {
                        //Drop the last typed character
                        mBlueEt.setText(s.toString().substring(0, last));
                        mBlueEt.setSelection(last);

                    }
                }catch (NumberFormatException e) {
                    mBlueEt.setText(s.toString().substring(0,last));
                    mBlueEt.setSelection(mBlueEt.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //resetflags
                resetAllFlags();
            }else {
                Log.d(TAG, " blue : SKipped");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Slots 1 to 3 hold the last accepted red, green and blue; slot 0 is not read by the code in
     * this file.
     */
    int [] prevValues = {1, 255, 255, 255};

    /**
     * Raised while the slider listener runs, so the text events it triggers are dropped by
     * checkFlags.
     */
    boolean mBlackChanged = false;


    private TextWatcher hexListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG," @ onTextChanged Hex " + s.toString());
            // Clearing this lets the group observer rewrite the RGB boxes after a hex edit.
            isRBGEditTextTouched = false;

            // Only acts once the text length is a non-zero multiple of six; the colour is parsed from the start of the text.
            Log.d(TAG, s.toString() + " " + isCalledMultipleTimes() + " " + mBlackChanged + " " + etChanged + " " + hexChanged + " "  + listenerAdded + " " + s.length());
            if ( (s.length()%6 == 0) && (s.length() !=0) )
            {
                // The current components are saved so a failed parse can restore them.
                int red = mRedValue, blue = mBlueValue, green = mGreenValue;
                // Blocks the RGB and slider listeners while the boxes are rewritten below.
                hexChanged = true;

                // Passing false leaves the hex listener attached while the RGB listeners come off.
                unregisterEditTextListener(false);

                try {
                    // Example: "00FF00" sets red 0, green 255, blue 0 and brightness 100.
                    doUpdateForHexChanged(s.toString());
                }
                catch(Exception e)
                {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    // A bad pair, e.g. "GG0000", leaves the colour as it was, but brightness keeps
                    // whatever doUpdateForHexChanged had already set.
                    mRedValue = red;
                    mBlueValue = blue;
                    mGreenValue = green;
                }

                // The RGB boxes show the parsed components without firing their listeners, which
                // are detached.
                mRedEt.setText("" + mRedValue);
                mGreenEt.setText("" + mGreenValue);
                mBlueEt.setText("" + mBlueValue);

                Log.d(TAG, "onTextChanged " + String.format("%02X%02X%02X%02X", mRedValue, mGreenValue, mBlueValue, mBlackValue));
                // Brightness comes from the hex colour's value, not the slider.
                setDeviceLEDHandler( mRedValue, mGreenValue, mBlueValue, mBlackValue );

                registerEditTextListener(false);
                // Zeroing the counter means the next text event passes the isCalledMultipleTimes
                // gate.
                callCounter = 0;
                resetAllFlags();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Dims or brightens the current hue and saturation through the slider progress and sends the
     * result.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "SeekBar onProgressChanged: " + progress);
            isRBGEditTextTouched = false;
            // Skipped while a hex parse runs or this listener is already active, which drops
            // re-entrant progress events.
            if (!hexChanged && !mBlackChanged) {
                mBlackChanged = true;
                // While a typed value is being applied, the brightness it set is kept instead of
                // the slider progress.
                if (!etChanged) {
                    mBlackValue = progress;
                }
                // The flags are reset afterwards, so the next slider move is handled normally.
                doUpdateForSeekbarChanged();
                resetAllFlags();
            }
            else {
                Log.d(TAG, "   --- Hex changed. Skipped ");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Takes the hue and saturation the user touched on the wheel and sends the colour.
     */
    private ColorPicker.ColorPickerListener colorPickerListener = new ColorPicker.ColorPickerListener() {
        @Override
        public void onTouched(int x, int y, float[] p_hsv) {
            isRBGEditTextTouched = false;
            // The wheel changes hue and saturation but leaves mBlackValue as it is, so the
            // slider's brightness is the one sent. Its value (0–1) goes on the 0–100 scale, as in
            // the text paths.
            p_hsv[2] *= 100.0F;
            // p_hsv is scaled in place and then copied into mHSV; the RGB fields are recomputed
            // from it.
            doUpdateForColourWheelPressed(p_hsv);
            setDeviceLEDHandler(mRedValue, mGreenValue, mBlueValue, mBlackValue);
        }
    };

    /**
     * All five must hold: the call counter is not over its limit, and no slider, text, hex or
     * registration event is running.
     */
    private boolean checkFlags() {
        return (!isCalledMultipleTimes() && !mBlackChanged && !etChanged && !hexChanged && !listenerAdded) ;
    }

    /**
     * Clears every guard at once, so any path calling it also reopens the others.
     */
    private void resetAllFlags() {
        listenerAdded   = false;
        hexChanged      = false;
        etChanged       = false;
        mBlackChanged   = false;
    }

    /**
     * Produces lowercase with a leading '#', e.g. {255, 128, 0} gives "#ff8000", unlike the
     * uppercase, unprefixed hex box text.
     */
    private String rgbToHex(int [] rgb) {
        String hexString = String.format("#%02x%02x%02x", rgb[0], rgb[1], rgb[2]);

        return hexString;
    }

    /**
     * Hue is in degrees, saturation in 0–1, and value in 0–100 (below 1, a fraction). i =
     * floor(h/60) is normally 0–5. Hue 360 gives 6, which is handled like 0, and a hue in [-60, 0)
     * gives -1. Any other sector falls back to grey at level l.
     */
    private int[] hsvToRGB(float h, float s, float l) {
        // h, s and l are taken as given; hsvToRGB does not clamp them.
        float r = 0, g = 0, b = 0;

        Log.d(TAG, " hsv in " + h + " " + s + " " + l);
        // Zero saturation skips the sectors and gives grey, e.g. l=100 gives (255, 255, 255).
        if (s != 0) {
            float f;
            float var_h = h / 60f;
            Log.d(TAG, " hsv-rgb " + var_h + " " + s + " " + l);
            // Example: h=200, s=0.5, l=80 gives i=3, f=0.333, p=40, q=66.67, t=53.33.
            int i = (int) Math.floor(var_h);
            f = var_h - i;
            float p = (1-s)*l;
            float q = ((1-s*f)*l);
            float t = ((1-s*(1-f))*l);

            Log.d(TAG, " hsv-rgb i=" + i + " ; f = " + f + " ; p = " + p + " ; q = " + q + " t = " + t);
            // Continuing the example, case 3 gives r=40, g=66.67, b=80, which becomes (102, 170,
            // 204).
            switch(i) {
                case 0:
                    r = l; g = t; b = p;
                    break;
                case 1:
                    r = q; g = l; b = p;
                    break;
                case 2:
                    r =  p; g =  l; b = t;
                    break;
                case 3:
                    r = p; g = q; b = l;
                    break;
                case 4:
                    r =  t; g = p; b = l;
                    break;
                case 5:
                    r =  l; g = p; b = q;
                    break;
                case 6:
                    r =  l; g = t; b = p;
                    break;
                case -1:
                    r =  l; g = p; b = q;
                    break;
                default:
                    r = g = b = l;
                    break;
            }
        }
        else {
            // Grey: all three channels equal the value.
            r = g = b = l;
        }
        // A value below 1 is taken as a fraction, and its channels are scaled to 0–100; the
        // slider's whole 0–100 values never are, so brightness 1 stays near black. The result then
        // maps to 0–255. Example: h=0, s=1, l=50 gives r=50, g=0, b=0, which becomes (128, 0, 0)
        // because 127.5 rounds up.
        if (l < 1.0F) {
            r *= 100.0F;
            g *= 100.0F;
            b *= 100.0F;
        }

        Log.d(TAG, " hsv-rgb out " + r + " " + g + " " + b);

        // Channels on 0–100 map to 0–255 with rounding: 40 gives 102.
        int red   = Math.round(r / 100.0F * 255.0F);
        int green = Math.round(g / 100.0F * 255.0F);
        int blue  = Math.round(b / 100.0F * 255.0F);
        Log.d(TAG, " hsv-rgb out " + red + " " + green + " " + blue);

        int[] rgb = {red, green, blue};

        return rgb;
    }

    private void setDeviceLED( int p_red, int p_green, int p_blue, int p_a ) {
        // Integer scaling to 0–255 truncates: 100 gives 255, 50 gives 127.
        p_a = p_a * 255/100; //MIN = 0, MAX = 255
        lightingColorViewModel.setModeRGBA(1, p_red, p_green, p_blue, p_a);
        // The selected group's current LiveData value gets the same channels and alpha and is
        // saved through the view model.
        LightingGroupModel lightingGroupModel = (LightingGroupModel)lightingColorViewModel.getSelectedLightGroupLiveData().getValue();
        lightingGroupModel.setRed(p_red);
        lightingGroupModel.setGreen(p_green);
        lightingGroupModel.setBlue(p_blue);
        lightingGroupModel.setAlpha(p_a);
        lightingColorViewModel.update(lightingGroupModel);

        // Only the update time is stamped here; the receiver also stores mode and gradient.
        if (mActiveLightingModel != null) {
            mActiveLightingModel.setUpdatedAt(new Date());
            lightingColorViewModel.update(mActiveLightingModel);
        }
    }

    /**
     * Throttles sends: callers may fire on every text change or slider step, and the device
     * receives the last value of a burst.
     */
    private void setDeviceLEDHandler( int p_red, int p_green, int p_blue, int p_a )
    {
        if (mHandler != null)
        {
            Object[] objs = {p_red, p_green, p_blue, p_a};
            mCounter++;
            // Send directly on every 7th call; otherwise only the latest value is sent after a short delay.
            if ( (mCounter%7)==0 )
            {
                // Example: ten calls 10 ms apart send call 7 immediately and then call 10's value
                // 50 ms after call 10.
                setDeviceLED(p_red, p_green, p_blue, p_a);
            }

            // Any pending unsent message is discarded so only the newest colour is delivered; the
            // seventh call is also queued, so its value can be sent twice.
            mHandler.removeMessages(MSG_SET_DEVICE_LED);
            Message msg = mHandler.obtainMessage(MSG_SET_DEVICE_LED, objs);
            // Delivered by handleMessage, which unpacks the array and calls setDeviceLED.
            mHandler.sendMessageDelayed(msg, 50 );
        }
    }
}
