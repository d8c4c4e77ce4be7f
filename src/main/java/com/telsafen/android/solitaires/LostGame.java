/*
 * Keeps a per-game stack of lost-game records in a private app file, each holding a series number
 * and a start pack. store prepends a new record on a background thread by reading the old file,
 * deleting it and writing the new record followed by the old bytes. load pops the newest record,
 * deletes the file and writes any older records back, so repeated loads return records newest
 * first.
 */
package com.telsafen.android.solitaires;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

class LostGame {
    /**
     * Series number decoded from the record's eight little-endian bytes.
     */
    final int mPrevSeries;
    final byte[] mStartPack;

    private LostGame(int prevSeries, byte[] startPack) {
        mPrevSeries = prevSeries;
        mStartPack = startPack;
    }

    private static String getFilename(int game_id) {
        return String.format(Locale.getDefault(), "lost%d.data", game_id);
    }

    /**
     * Reads the whole file in one read sized by available(); returns null if the file can't be
     * opened or fewer bytes arrive.
     */
    private static byte[] loadData(Context context, int game_id) {
        try {
            FileInputStream in = context.openFileInput(getFilename(game_id));
            try {
                int len = in.available();
                byte[] buffer = new byte[len];
                if (in.read(buffer) == len)
                    return buffer;

            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void store(final Context context, final int game_id,
                      final byte[] start_pack, final int series) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                byte[] old_data = loadData(context, game_id);

                // Record: length byte, 8 bytes of series (little-endian), start pack;
                // the newest record goes in front of the older ones
                byte[] header = new byte[9];
                // The length byte counts the eight series bytes plus the pack but not itself, so a
                // 52-byte pack gives 60.
                header[0] = (byte) (start_pack.length + 8);
                int s = series;
                for (int i = 1; i < 9; i++) {
                    // Lowest byte first: series 258 gives bytes 2, 1, then zeros.
                    header[i] = (byte) (s & 255);
                    s >>= 8;
                }

                String filename = getFilename(game_id);
                // Deleting first makes the write replace the file rather than extend it, since
                // old_data is already in memory.
                context.deleteFile(filename);
                try {
                    FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    try {
                        out.write(header);
                        out.write(start_pack);
                        if (old_data != null)
                            out.write(old_data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    static LostGame load(Context context, int game_id) {
        byte[] data = loadData(context, game_id);
        if (data == null)
            return null;

        String filename = getFilename(game_id);
        // The file is removed before parsing, so a record that fails the length check is dropped
        // with everything behind it.
        context.deleteFile(filename);
        int data_len = data[0] & 255;
        if (data_len > data.length - 1)
            return null;

        int series = 0;
        // Reads bytes 8 down to 1, so byte 1 ends lowest; bytes 2 and 1 of the 258 example rebuild
        // (1 << 8) | 2 = 258.
        for (int i = 8; i >= 1; i--)
            series = (series << 8) | (data[i] & 255);

        byte[] start_pack = new byte[data_len - 8];
        System.arraycopy(data, 9, start_pack, 0, start_pack.length);

        // Write the remaining older records back
        int offset = data_len + 1;
        // Nothing is written when the popped record was the last one, leaving the file deleted.
        if (offset < data.length)
            try {
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(data, offset, data.length - offset);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        return new LostGame(series, start_pack);
    }
}
