package com.normezo.watch.companion.xiaomiai;

import android.os.ParcelFileDescriptor;

import com.normezo.watch.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The pipe that carries a voice turn's audio from the watch to the speech engine: the watch's
 * audio goes in at the write end (write), the engine reads the other end (the descriptor that
 * createPipe gives). Closing the write end ends the audio; the engine's side closes the read end
 * once the speech has ended.
 */
public class VoiceParcelFD {
    private static final String TAG = "VoiceParcelFD";

    private ParcelFileDescriptor mReadFd;
    private OutputStream mWriteStream;

    /** A new pipe for a new turn (an earlier one is closed); the descriptor of its read end. */
    public synchronized FileDescriptor createPipe() throws IOException {
        closeWriteParcelFD();
        closeReadParcelFD();
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        mReadFd = pipe[0];
        mWriteStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        return mReadFd.getFileDescriptor();
    }

    /** Adds audio to the turn; without an open write end it is dropped. */
    public synchronized void write(byte[] audio) throws IOException {
        if (mWriteStream != null) {
            mWriteStream.write(audio);
            mWriteStream.flush();
        }
    }

    public synchronized void closeWriteParcelFD() {
        if (mWriteStream != null) {
            try {
                mWriteStream.close();
            } catch (IOException e) {
                Log.w(TAG, "close write end", e);
            }
            mWriteStream = null;
        }
    }

    public synchronized void closeReadParcelFD() {
        if (mReadFd != null) {
            try {
                mReadFd.close();
            } catch (IOException e) {
                Log.w(TAG, "close read end", e);
            }
            mReadFd = null;
        }
    }
}
