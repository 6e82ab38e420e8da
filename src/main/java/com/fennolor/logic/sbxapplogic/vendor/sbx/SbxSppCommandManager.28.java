package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.logic.sbxapplogic.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SbxSppCommandManager
{
    public static int sMaxPayloadSize = 0;

    /*
     * Opens a file and hands out its contents in chunks sized for the transport.
     */
    public static class FileSender
    {
        public static File sFile = null;

        private static int sFileSize = 0;
        private static int sNext = 0;
        private static int sMaxData = 16;
        private static byte[] sData = null;
        private static FileInputStream sInputStream = null;

        public static boolean open(File file) throws FileNotFoundException
        {
            if(file != null && file.length() > 0)
            {
                sMaxData = getFileTransferMaxDataSize();
                Log.d("SbxAppLogic.SbxSppCommandManager", "[FileSender] getFileTransferMaxDataSize() " + sMaxData);

                if(sMaxData == -1)
                    return false;

                // Leaves two bytes of the payload for framing, so a payload size of 512 allows at
                // most 510 data bytes per block. sMaxPayloadSize must be above 2 before open is
                // called.
                if (sMaxData > (sMaxPayloadSize - 2))
                    sMaxData = (sMaxPayloadSize - 2);

                // Closing first also clears sFile, sFileSize and sData, which are set again just
                // below.
                if(sInputStream != null) {
                    close();
                }
                sInputStream = new FileInputStream(file);

                sFile = file;
                sFileSize = (int)file.length();
                sData = new byte[sMaxData];
                sNext = 0;
                return true;
            }
            return false;
        }

        public static void close()
        {
            try
            {
                sFile = null;
                sFileSize = 0;
                sData = null;

                if(sInputStream != null)
                {
                    sInputStream.close();
                    sInputStream = null;
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }

        public static boolean hasData()
        {
            return sNext < sFileSize;
        }

        public static byte[] getData() throws IOException
        {
            if(sFile != null && sFileSize > 0 && sData != null && sInputStream != null)
            {
                // nothing left to send
                if(!hasData()) {
                    return null;
                }
                // A read may return fewer bytes than the buffer holds. Only readSize bytes are
                // valid, because sData is reused for every block.
                int readSize = sInputStream.read(sData);

                if(readSize != -1) {
                    sNext += readSize;
                    // generate the next frame of file data
                    return getFileDataBlk(sData, readSize, !hasData());
                }
            }
            return null;
        }
    }

}
