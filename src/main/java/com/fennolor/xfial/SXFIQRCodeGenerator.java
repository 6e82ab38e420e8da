package com.fennolor.xfial;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * How the login QR code is drawn: its size in pixels, the quiet-zone width in modules, the error
 * correction level and the logo's scale (x, y) relative to the code.
 */
public class SXFIQRCodeGenerator {
    public enum ErrorCorrection { LOW, MEDIUM, QUARTILE, HIGH }

    private final int mSize;
    private final int mBorderWidth;
    private final ErrorCorrection mErrorCorrection;
    private final float[] mLogoMultiplier;

    public SXFIQRCodeGenerator(int size, int borderWidth, ErrorCorrection errorCorrection, float[] logoMultiplier) {
        mSize = size;
        mBorderWidth = borderWidth;
        mErrorCorrection = errorCorrection;
        mLogoMultiplier = logoMultiplier;
    }

    public int getSize() {
        return mSize;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    ErrorCorrectionLevel getErrorCorrectionLevel() {
        switch (ErrorCorrectionMap.$SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection[mErrorCorrection.ordinal()]) {
            case 1:
                return ErrorCorrectionLevel.L;
            case 2:
                return ErrorCorrectionLevel.M;
            case 3:
                return ErrorCorrectionLevel.Q;
            default:
                return ErrorCorrectionLevel.H;
        }
    }

    public float[] getLogoMultiplier() {
        return mLogoMultiplier;
    }
}
