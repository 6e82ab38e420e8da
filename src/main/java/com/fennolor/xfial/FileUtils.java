/*
 * Gathers static helpers used across the app: mapping numeric status values to OpStatusCode
 * constants, hashing files, strings and byte arrays to MD5 hex, copying bundled assets into app
 * storage when the stored copy is missing or its MD5 differs, reading and writing streams and
 * files, building a QR code PNG with a centered logo, and small validation and network checks. No
 * state is shared between calls. The three asset copy methods rely on getBytesMd5, getFileMd5 and
 * copyStream, and generateQrCodePng feeds drawableToBitmap into overlayCenteredBitmap before PNG
 * compression. Most failures are logged and returned as null, false or an empty string, while
 * getFileMd5, deleteRecursively and readRawResource throw.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import com.fennolor.xfial.enums.OpStatusCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class FileUtils {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "MiscUtils";

    /**
     * The non-HTTP values -4, -1 and 0 map to no-user-resource, no-network and too-slow failures,
     * and only 200 and 201 count as success. Any value not listed falls to OP_FAIL_UNKNOWN_ERR, so
     * another 2xx code such as 204, or a 500, is reported as an unknown error.
     */
    public static int mapStatusCode(final int nStatusCode)
    {
        switch (nStatusCode)
        {
            case -4:
                return OpStatusCode.OP_FAIL_NO_USER_RESOURCE;

            case -1:
                return OpStatusCode.OP_FAIL_NO_NETWORK;

            case 0:
                return OpStatusCode.OP_FAIL_NETWORK_TOO_SLOW;

            case 200: // HTTP OK
            case 201: // HTTP Created
                return OpStatusCode.OP_SUCCESS;

            case 429: // Too many requests
                return OpStatusCode.OP_FAIL_TOO_MANY_REQUESTS;

            case 401: // Unauthorized
                return OpStatusCode.OP_FAIL_USER_LOGIN_EXPIRED;

            case 403:
                return OpStatusCode.OP_FAIL_WRONG_CLOUD_APP_ID;

            default:
                return OpStatusCode.OP_FAIL_UNKNOWN_ERR;
        }
    }

    /**
     * nextInt(901) yields 0 to 900 inclusive, so adding 100 gives a value from 100 to 1000
     * inclusive; a fresh Random is built on each call.
     */
    public static long getRandomDelay() {
        final int rand = new Random().nextInt(901);  // 0 to 900
        return 100 + rand;  // 100 to 1000
    }

    @SuppressWarnings("deprecation")
    public static Bitmap drawableToBitmap(final Context context, final int nResDrawableId)
    {
        final Drawable drawable = ContextCompat.getDrawable(context, nResDrawableId);
        // A null drawable makes the method return null. Otherwise the bitmap takes the drawable's
        // intrinsic width and height, so the drawable must report positive sizes, because
        // Bitmap.createBitmap rejects non-positive dimensions.
        if (null != drawable)
        {
            // Determine bitmap size form drawable's bound
            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            // Convert drawable to bitmap
            final Canvas canvas = new Canvas(bitmap);
            // Bounds match the canvas, which is the bitmap's own size, so the drawable fills the
            // bitmap exactly without scaling.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());    // Only work if this is called before draw()    
            drawable.draw(canvas);

            return bitmap;
        }
        else
        {
            return null;
        }
    }

    /**
     * The result has the background's size and config. afFgScaleXY holds two fractions of the
     * background size, not of the foreground size, and the array needs at least two entries.
     * Example: a 400x400 background with {0.2, 0.2} scales the foreground to 80x80 and draws it at
     * left and top (400 - 80) / 2 = 160.
     */
    public static Bitmap overlayCenteredBitmap(final Bitmap bitmapFg, final Bitmap bitmapBg, final float[] afFgScaleXY)
    {
        final Bitmap bitmapResult = Bitmap.createBitmap(bitmapBg.getWidth(), bitmapBg.getHeight(), bitmapBg.getConfig());
        final Canvas canvasResult = new android.graphics.Canvas(bitmapResult);
        final int nWidth = canvasResult.getWidth();
        final int nHeight = canvasResult.getHeight();

        // Draw background first
        canvasResult.drawBitmap(bitmapBg, new Matrix(), null);

        // Overlay foreground in the center of background
        final Bitmap bitmapFgScaled =
                Bitmap.createScaledBitmap
                        (bitmapFg,
                                Math.round(afFgScaleXY[0] * (float)nWidth),
                                Math.round(afFgScaleXY[1] * (float)nHeight),
                                true);
        // The offsets use integer division, so an odd leftover pixel goes to the right or bottom
        // edge. A foreground larger than the background gets negative offsets and is clipped
        // evenly on both sides.
        canvasResult.drawBitmap(bitmapFgScaled, (nWidth - bitmapFgScaled.getWidth()) /2, (nHeight - bitmapFgScaled.getHeight()) /2, null);
        return bitmapResult;
    }

    /**
     * Streams the file through the digest in 8 KB chunks and returns 32 lowercase hex characters.
     * It returns null when MD5 is unavailable or the file can't be opened, and throws
     * RuntimeException on a read error after the stream is closed.
     */
    public static String getFileMd5(final File file)
    {
        String sMD5 = "";

        //Use MD5 algorithm
        MessageDigest md5Digest = null;

        //Get the checksum
        try
        {
            md5Digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.logException(TAG, "Exception while getting digest", e);
            return null;
        }

        //Get the file input stream for reading the file content
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            Logger.logException(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int numRead;
        try
        {
            do
            {
                numRead = fis.read(buffer);
                if (numRead > 0)
                {
                    md5Digest.update(buffer, 0, numRead);
                }
            }
            while (numRead > 0);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                Logger.logException(TAG, "Exception on closing MD5 input stream", e);
            }
        }

        //Get the bytes of the file
        byte[] byFile = md5Digest.digest();

        // This bytes[] has bytes in decimal format. Convert it to hexadecimal format
        //Return complete hash in hex format
        BigInteger bigIntegerFile = new BigInteger(1, byFile);
        // BigInteger(1, ...) treats the digest as positive, but toString(16) drops leading zeros.
        // %32s left-pads with spaces, which then become '0'. Example: a digest starting 0x0a gives
        // a 31-character string starting with "a", which is padded to "0a...".
        sMD5 = String.format("%32s", bigIntegerFile.toString(16)).replace(' ', '0');

        return sMD5;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, or null
     * if MD5 is unavailable.
     */
    public static String getStringMd5(final String sInput)
    {
        //Use MD5 algorithm
        MessageDigest md5Digest = null;

        String sHashText = "";

        try
        {
            md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(sInput.getBytes());

            //Get the digest bytes
            final byte[] byFile = md5Digest.digest();

            //Get the hash's bytes
            final StringBuilder sbHex = new StringBuilder();
            for (byte b : byFile)
            {
                // Masking with 0xFF turns the signed byte into 0 to 255 so negatives don't
                // sign-extend. Byte -1 gives "ff" rather than "ffffffff", and 0x05 gives "5",
                // which the loop pads to "05".
                String sHex = Integer.toHexString(0xFF & b);
                while (sHex.length() < 2)
                {
                    sHex = "0" + sHex;
                }

                sbHex.append(sHex);
            }

            sHashText = sbHex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.logException(TAG, "Exception while getting digest", e);
            return null;
        }

        return sHashText;
    }

    /**
     * Unlike the other two hash helpers, this returns an empty string when MD5 is unavailable.
     * With a Byte argument, %02x prints two lowercase digits even for negatives, so -1 becomes
     * "ff".
     */
    public static String getBytesMd5(final byte[] byData)
    {
        StringBuilder sbHex = new StringBuilder();

        //Use MD5 algorithm
        MessageDigest md5Digest = null;
        try
        {
            md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byData);
        }
        catch (NoSuchAlgorithmException e)
        {
            // do nothing
        }

        if (null != md5Digest)
        {
            // Get the digest bytes
            final byte[] byFile = md5Digest.digest();

            //Get the hash's bytes
            for (byte b : byFile)
            {
                sbHex.append(String.format("%02x", b));
            }
        }

        return sbHex.toString();
    }

    /**
     * Loads the whole asset head_profiles/<fixed name>.mrr into memory and writes it to the path
     * from HeadProfileWriter.getRrFilePath(context, name, true, false) when that file is missing
     * or its MD5 differs. A matching file is left untouched, so repeated calls do no writing.
     * IOExceptions are logged and swallowed, so callers get no signal of failure.
     */
    static void copyBundledHeadProfile(final Context context)
    {
        final String sHeadProfile = "91cef4e90abf5e060cf4f0a2a548dbd7";

        final String sAppHeadProfilePath = HeadProfileWriter.getRrFilePath(context, sHeadProfile, true, false);
        final File headProfileFile = new File(sAppHeadProfilePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
            // Reading the asset into byData first lets its MD5 be computed before deciding whether
            // the target file must be replaced.
            inputStream = context.getAssets().open("head_profiles" + File.separator + sHeadProfile + ".mrr");
            final byte[] byBuffer = new byte[8192]; // 8 * 1024 Kilobytes
            byteArrayOutputStream = new ByteArrayOutputStream();
            int nLength;
            while ((nLength = inputStream.read(byBuffer)) != -1){
                byteArrayOutputStream.write(byBuffer, 0, nLength);
            }
            final byte[] byData = byteArrayOutputStream.toByteArray();

            // Check if the head profile already exists in App's head profile folder
            boolean bNeedToWriteHeadProfile = false;
            // Only an existing file triggers hashing; a null or differing digest on either side
            // counts as corruption and forces a rewrite.
            if(headProfileFile.exists())
            {
                // Calculate MD5 of the asset file and compare with this head profile
                final String sAssetsMD5 = FileUtils.getBytesMd5(byData);
                final String sAppFolderMD5 = FileUtils.getFileMd5(headProfileFile);

                // Try to detect any corrupted file from asset or head profile
                if (null == sAssetsMD5 || null == sAppFolderMD5 || !sAssetsMD5.toLowerCase().equals(sAppFolderMD5.toLowerCase()))
                {
                    // File is corrupted, delete it and create a new one
                    headProfileFile.delete();
                    bNeedToWriteHeadProfile = true;
                }
            }
            else
            {
                bNeedToWriteHeadProfile = true;
            }

            if (bNeedToWriteHeadProfile)
            {
                // Create head profile file
                outputStream = new FileOutputStream(headProfileFile);

                // The loop above read the asset stream to its end, so reset() is called before
                // copyStream reads it again from the start.
                inputStream.reset();
                copyStream(inputStream, outputStream);
            }

        }catch (IOException e){
            Logger.logError(TAG, "copyBundledHeadProfileFromAssetToAppFolder> failed to copy asset file.");
            e.printStackTrace();
        }
        finally {
            // Each stream is closed only if it was opened; closing the ByteArrayOutputStream has
            // no effect but keeps the pattern uniform.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if(byteArrayOutputStream != null){
                    byteArrayOutputStream.close();
                }

                if(outputStream != null){
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same read, compare and rewrite flow as copyBundledHeadProfile, but the source is
     * headphone_compensation/<sHeadphoneFilename> and the caller chooses the destination file.
     */
    static void copyBundledHeadphone(final Context context, final File destFile, final String sHeadphoneFilename)
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
            inputStream = context.getAssets().open("headphone_compensation" + File.separator + sHeadphoneFilename);
            final byte[] byBuffer = new byte[8192]; // 8 * 1024 Kilobytes
            byteArrayOutputStream = new ByteArrayOutputStream();
            int nLength;
            while ((nLength = inputStream.read(byBuffer)) != -1){
                byteArrayOutputStream.write(byBuffer, 0, nLength);
            }
            final byte[] byData = byteArrayOutputStream.toByteArray();

            // Check if the destination file already exists
            boolean bNeedToWriteHeadProfile = false;
            if(destFile.exists())
            {
                // Calculate MD5 of the asset file and compare with the destination file
                final String sAssetsMD5 = FileUtils.getBytesMd5(byData);
                final String sAppFolderMD5 = FileUtils.getFileMd5(destFile);

                // Try to detect any corrupted file from asset or destination
                if (null == sAssetsMD5 || null == sAppFolderMD5 || !sAssetsMD5.toLowerCase().equals(sAppFolderMD5.toLowerCase()))
                {
                    // File is corrupted, delete it and create a new one
                    destFile.delete();
                    bNeedToWriteHeadProfile = true;
                }
            }
            else
            {
                bNeedToWriteHeadProfile = true;
            }

            if (bNeedToWriteHeadProfile)
            {
                // Create destination file
                outputStream = new FileOutputStream(destFile);

                // The stream was consumed while filling byData, so it is reset before being copied
                // into destFile.
                inputStream.reset();
                copyStream(inputStream, outputStream);
            }

        }catch (IOException e){
            Logger.logError(TAG, "copyBundledHeadphoneFromAssetToAppFolder> failed to copy asset file.");
            e.printStackTrace();
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if(byteArrayOutputStream != null){
                    byteArrayOutputStream.close();
                }

                if(outputStream != null){
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow for a caller-named asset with the .rre extension. The target path
     * comes from getRrFilePath with the flags false, true, the reverse of copyBundledHeadProfile.
     */
    static void copyBundledHeadProfileByName(final Context context, final String sHeadProfile)
    {
        final String sAppHeadProfilePath = HeadProfileWriter.getRrFilePath(context, sHeadProfile, false, true);
        final File headProfileFile = new File(sAppHeadProfilePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
            inputStream = context.getAssets().open("head_profiles" + File.separator + sHeadProfile + ".rre");
            final byte[] byBuffer = new byte[8192]; // 8 * 1024 Kilobytes
            byteArrayOutputStream = new ByteArrayOutputStream();
            int nLength;
            while ((nLength = inputStream.read(byBuffer)) != -1){
                byteArrayOutputStream.write(byBuffer, 0, nLength);
            }
            final byte[] byData = byteArrayOutputStream.toByteArray();

            // Check if the head profile already exists in App's head profile folder
            boolean bNeedToWriteHeadProfile = false;
            if(headProfileFile.exists())
            {
                // Calculate MD5 of the asset file and compare with this head profile
                final String sAssetsMD5 = FileUtils.getBytesMd5(byData);
                final String sAppFolderMD5 = FileUtils.getFileMd5(headProfileFile);

                // Try to detect any corrupted file from asset or head profile
                if (null == sAssetsMD5 || null == sAppFolderMD5 || !sAssetsMD5.toLowerCase().equals(sAppFolderMD5.toLowerCase()))
                {
                    // File is corrupted, delete it and create a new one
                    headProfileFile.delete();
                    bNeedToWriteHeadProfile = true;
                }
            }
            else
            {
                bNeedToWriteHeadProfile = true;
            }

            if (bNeedToWriteHeadProfile)
            {
                // Create head profile file
                outputStream = new FileOutputStream(headProfileFile);

                // Rewinds the asset stream that was already read to the end for hashing, so
                // copyStream starts at byte zero.
                inputStream.reset();
                copyStream(inputStream, outputStream);
            }

        }catch (IOException e){
            Logger.logError(TAG, "copyBundledHeadProfileFromAssetToAppFolder> failed to copy asset file.");
            e.printStackTrace();
        }
        finally
        {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if(byteArrayOutputStream != null){
                    byteArrayOutputStream.close();
                }

                if(outputStream != null){
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, so
     * the caller keeps ownership of both.
     */
    public static void copyStream(final InputStream sourceStream, final OutputStream destStream) throws IOException
    {
        int read = 0;
        final byte[] bytes = new byte[1024];

        while ((read = sourceStream.read(bytes)) != -1) {
            destStream.write(bytes, 0, read);
        }
    }

    /**
     * Whole days elapsed are found by integer division of the elapsed milliseconds by 86,400,000,
     * which truncates toward zero. Example: a start 36 hours ago gives 1 day, so nDays = 1 returns
     * true when bInclusiveThirdParty is true (<=) and false when it is false (<). A start time up
     * to a day in the future also yields 0.
     */
    public static boolean isWithinDays(final long startTimeMs, final int nDays, final boolean bInclusiveThirdParty)
    {
        final int nPassedDays = (int)((System.currentTimeMillis() - startTimeMs) / (1000 * 60 * 60 * 24));
        return  (bInclusiveThirdParty ? (nPassedDays <= nDays) : (nPassedDays < nDays));
    }

    /**
     * Writes into sFilePath + ".tmp" and renames the file only after the whole stream is written,
     * so the final name never points at a partly written file from this method. The method closes
     * inputStream on both paths, so callers must not reuse it. It returns false only when an
     * exception is thrown.
     */
    public static boolean writeStreamToFile(final InputStream inputStream, final String sFilePath)
    {
        FileOutputStream outputStream = null;

        final String sTempFilePath = sFilePath + ".tmp";
        final File fileTemp;
        final File fileNew;

        try
        {
            outputStream = new FileOutputStream(sTempFilePath);
            byte[] buffer = new byte[4096];
            int read;

            while((read = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();

            // Remove temp filename suffix
            fileTemp = new File(sTempFilePath);
            fileNew = new File(sFilePath);
            if (fileTemp.exists())
            {
                // The rename result is not checked, so the method returns true as long as no
                // exception occurred.
                fileTemp.renameTo(fileNew);
            }
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "writeInputStreamToFile> exception caught!");
            e.printStackTrace();

            try
            {
                if (null != outputStream)
                {
                    outputStream.close();
                }
            }
            catch (IOException eClose)
            {
                eClose.printStackTrace();
            }

            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }
            }
            catch (IOException eClose)
            {
                eClose.printStackTrace();
            }

            return false;
        }

        return true;
    }

    /**
     * Encodes sData as a square QR code with getSize() as its side and the generator's error
     * correction level and margin. The black and white matrix becomes an ARGB bitmap, the logo
     * drawable is centered on it at getLogoMultiplier() fractions of the code's size, and the
     * result is compressed to PNG. A WriterException is printed and yields null.
     */
    static byte[] generateQrCodePng(final Context context, final String sData, final SXFIQRCodeGenerator sxfiqrCodeGenerator)
    {
        byte[] byPNG = null;

        final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            final Map<EncodeHintType,Object> hintMap = new EnumMap<>(EncodeHintType.class);
            hintMap.put(EncodeHintType.ERROR_CORRECTION, sxfiqrCodeGenerator.getErrorCorrectionLevel());
            hintMap.put(EncodeHintType.MARGIN, sxfiqrCodeGenerator.getBorderWidth());
            final BitMatrix bitMatrix =
                    multiFormatWriter.encode(sData,
                            BarcodeFormat.QR_CODE,
                            sxfiqrCodeGenerator.getSize(),
                            sxfiqrCodeGenerator.getSize(),
                            hintMap);

            // Dimensions are read back from the matrix because ZXing's QR writer can return a
            // matrix larger than requested when getSize() is too small for the code.
            final int nBitMatrixWidth = bitMatrix.getWidth();
            final int nBitMatrixHeight = bitMatrix.getHeight();
            final int[] anColors = new int[nBitMatrixWidth * nBitMatrixHeight];
            for (int nRow = 0; nRow < nBitMatrixHeight; ++nRow)
            {
                // Pixels are stored row by row, so index = row * width + column; bitMatrix.get
                // takes x before y. Example: width 200, row 3, column 5 gives index 605.
                final int nOffset = nRow * nBitMatrixWidth;
                for (int nCol = 0; nCol < nBitMatrixWidth; ++nCol)
                {
                    anColors[nOffset + nCol] = bitMatrix.get(nCol, nRow) ? Color.BLACK : Color.WHITE;
                }
            }

            final Bitmap bitmap = Bitmap.createBitmap(nBitMatrixWidth, nBitMatrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(anColors, 0, nBitMatrixWidth, 0, 0, nBitMatrixWidth, nBitMatrixHeight);

            final Bitmap bitmapLogo = overlayCenteredBitmap
                    (
                            // Foreground
                            drawableToBitmap(context, R.drawable.ic_qrcode_logo_e),
                            // Background
                            bitmap,
                            // Foreground's scale
                            sxfiqrCodeGenerator.getLogoMultiplier()
                    );

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmapLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byPNG = byteArrayOutputStream.toByteArray();
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }

        return byPNG;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read(), then decodes it as
     * UTF-8 and trims surrounding whitespace. An IOException returns null.
     */
    public static String readAssetText(final Context context, final String sFilename)
    {
        String sText = null;
        try {

            final InputStream inputStream = context.getAssets().open(sFilename);
            final int nSizeInBytes = inputStream.available();
            final byte[] byBuffer = new byte[nSizeInBytes];
            inputStream.read(byBuffer);
            inputStream.close();
            sText = new String(byBuffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sText.trim();
    }

    /**
     * trim() strips leading and trailing characters up to and including the space character, then
     * replaceAll removes only interior U+0020 spaces. So " a b\t" becomes "ab", but "a\tb" keeps
     * its tab. A null input is returned as null.
     */
    public static String removeSpaces(final String sSource)
    {
        if (null != sSource)
        {
            return sSource.trim().replaceAll(" ", "");
        }
        else
        {
            return sSource;
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. The first failed
     * delete throws FileNotFoundException and stops the walk, leaving the remaining entries in
     * place.
     */
    public static void deleteRecursively(File f) throws FileNotFoundException {
        if (f.isDirectory())
            for (File c : f.listFiles())
                deleteRecursively(c);
        if (!f.delete())
            throw new FileNotFoundException("Failed to deleteRecursively file: " + f);
    }

    /**
     * Check if Internet Connection is available.
     */
    public static boolean isNetworkConnected(final Context context)
    {
        // A null context gives false without querying the system. A network that is only
        // connecting already counts as connected.
        boolean bConnected = false;

        if (null != context)
        {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            bConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        }

        return bConnected;
    }

    /**
     * Reads the raw resource fully into memory in 1 KB chunks until read returns 0 or less.
     * IOExceptions propagate to the caller.
     */
    static byte[] readRawResource(Context context, int nResourceId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(nResourceId);
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byBuffer = new byte[1024];
        int nLen;

        byteArrayOutputStream = new ByteArrayOutputStream();
        while ((nLen = inputStream.read(byBuffer, 0, byBuffer.length)) > 0) {
            byteArrayOutputStream.write(byBuffer, 0, nLen);
        }

        byte[] byDataByte = byteArrayOutputStream.toByteArray();

        inputStream.close();
        byteArrayOutputStream.close();


        return byDataByte;
    }

    /**
     * Allocates an array of file.length(), cast to int, and fills it with one read. On
     * FileNotFoundException or IOException the error is printed and the already allocated array is
     * returned, so a missing file, whose length() is 0, yields an empty array.
     */
    public static byte[] readFileBytes(final String sFileAbsolutePath)
    {
        byte[] byFileByte = null;

        try {

            File file = new File(sFileAbsolutePath);
            byFileByte = new byte[(int) file.length()];

            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(byFileByte);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byFileByte;
    }

    /**
     * Requires the whole string to match Android's Patterns.EMAIL_ADDRESS; a null input is false.
     */
    public static boolean isValidEmail(final String sTarget)
    {
        if (null != sTarget)
        {
            return Patterns.EMAIL_ADDRESS.matcher(sTarget).matches();
        }
        else
        {
            return false;
        }
    }

    /**
     * Both Android's loose PHONE pattern and a strict E.164-style pattern must match the whole
     * string: a leading '+', a first digit 1 to 9, then 1 to 14 more digits, with no spaces.
     * "+12345678" passes, while "+0123" and "12345678" fail.
     */
    public static boolean isValidPhone(final String sTarget)
    {
        if (null != sTarget)
        {
            return (Patterns.PHONE.matcher(sTarget).matches() &&
                    Pattern.compile("^\\+[1-9]\\d{1,14}").matcher(sTarget).matches());
        }
        else
        {
            return false;
        }
    }

}
