/*
 * Keeps one downloaded keyword table in an app-private file. The first 8 bytes hold the table's
 * timestamp as a long, and the table's text scrambled with AuthCipher follows. put writes the file
 * and caches the timestamp. initialize and readKeywordList recover the timestamp from the file's
 * header, and getKeywordList reads, descrambles and parses the body back into a KeywordList. exist
 * and getTimestamp report only the cached mTimestamp, so a file already on disk counts only once
 * initialize or a read has loaded its header. Every public method except the constructor
 * synchronizes on the instance.
 */
package net.talveren.gamelib.moderation;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.core.internal.crypto.AuthCipher;
import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONException;

/**
 * This class is responsible for storing downloaded keyword tables to device storage.
 */
class KeywordStorage
{
    protected static final String FILE_PATH = "kwlt";
    protected static final String TEMP_FILE_PATH = FILE_PATH+".tmp";

    protected Context mContext;
    /**
     * Decimal string of the stored table's timestamp; null until initialize, put or
     * readKeywordList sets it, and reset to null by clear.
     */
    protected String mTimestamp;

    public KeywordStorage(final Context context)
    {
        mContext = context;
    }

    public synchronized void initialize()
    {
        final File file = mContext.getFileStreamPath(FILE_PATH);
        if (!file.exists()) {
            return;
        }

        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(FILE_PATH);

            // timestamp
            byte[] timestampBuf = new byte[8];
            // Only the 8-byte header is read here; a missing file already returned above, leaving
            // mTimestamp null.
            fis.read(timestampBuf);
            long timestamp = IOUtils.bytesToLong(timestampBuf);
            mTimestamp = String.valueOf(timestamp);
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Store provided keyword table to device.
     * @param target Keyword table to be stored.
     */
    public synchronized void put(final KeywordList target)
    {
        // A null table leaves the stored table and its timestamp as they are.
        if (target == null) {
            return;
        }

        FileOutputStream fos = null;

        final File targetFile = mContext.getFileStreamPath(FILE_PATH);
        final boolean fileExists = targetFile.exists();

        // With a table already on disk, the new one goes to the temp file and is renamed over the
        // old one; a first write goes straight to the final name.
        final String tempFilePath = fileExists
                                    ? TEMP_FILE_PATH
                                    : FILE_PATH;
        File tempFile;

        try {
            fos = mContext.openFileOutput(tempFilePath, Context.MODE_PRIVATE);
            final String fileString = fileStringOf(target);
            if (fileString != null) {
                // The table's timestamp must parse as a decimal long; otherwise
                // NumberFormatException, which is not caught here, leaves put.
                long timestamp = Long.parseLong(target.getTimestamp());
                fos.write(IOUtils.longToBytes(timestamp));
                fos.write(fileString.getBytes());
            }
            if (fileExists) {
                tempFile = mContext.getFileStreamPath(TEMP_FILE_PATH);
                tempFile.renameTo(targetFile);
                tempFile.delete();
            }
            // Reached only when the writes above raised no IOException.
            mTimestamp = target.getTimestamp();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    protected String fileStringOf(final KeywordList table)
    {
        String ret = null;

        if (table != null) {
            ret = AuthCipher.scramble(table.toString());
        }

        return ret;
    }

    protected KeywordList fromFileString(final String fileStr) throws JSONException
    {
        KeywordList ret = null;

        if (fileStr != null) {
            // Reverses the scrambling done by fileStringOf before parsing; a body that doesn't
            // parse throws JSONException to getKeywordList.
            String decryptedKeywordTable = AuthCipher.descramble(fileStr);
            ret = new KeywordList(decryptedKeywordTable);
        }

        return ret;
    }

    /**
     * Get keyword table stored on the device. This method returns null if the table cannot be loaded.
     * @return Keyword table stored on the device.
     */
    public synchronized KeywordList getKeywordList()
    {
        final String filterData = readKeywordList();

        KeywordList ret = null;
        try {
            // A null filterData from a read failure gives null, and a parse failure is logged and
            // also gives null.
            ret = fromFileString(filterData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    String readKeywordList()
    {
        String filterData = null;
        File file = mContext.getFileStreamPath(FILE_PATH);

        if (!file.exists()) {
            // A missing file yields an empty string rather than null, so getKeywordList still
            // passes it through descramble and KeywordList parsing.
            return new String();
        }

        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(FILE_PATH);

            // timestamp
            byte[] timestampBuf = new byte[8];
            fis.read(timestampBuf);

            // filterData
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            filterData = new String(buf);

            // Reading the table also refreshes the cached timestamp from its header.
            long timestamp = IOUtils.bytesToLong(timestampBuf);
            mTimestamp = String.valueOf(timestamp);
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return filterData;
    }

    /**
     * Returns the currently stored keyword table's timestamp.
     * @return Timestamp value referenced from {@link KeywordList#getTimestamp()}
     */
    public synchronized String getTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Returns true when keyword table exists on storage
     */
    public synchronized boolean exist()
    {
        return !TextUtils.isEmpty(mTimestamp);
    }

    /**
     * Delete the storage for filter data
     */
    public synchronized void clear()
    {
        File f = mContext.getFileStreamPath(FILE_PATH);
        if (f.exists()) {
            f.delete();
        }
        mTimestamp = null;
    }
}
