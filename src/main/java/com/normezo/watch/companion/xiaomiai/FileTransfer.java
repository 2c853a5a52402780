package com.normezo.watch.companion.xiaomiai;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.componentlinker.service.BaseComponent;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch's voice assistant on the phone: the watch's voice turns go through it to the speech
 * engine (EngineProcessor), whose recognised text and answers it sends back (sendCmd). A turn is
 * the command CMD_START_VOICE, the audio as data items, then CMD_STOP_VOICE. The start may carry
 * the watch's context as JSON text: KEY_HM_CONTEXT (kept for later turns) and KEY_CLIENT_CONTEXT.
 */
public class FileTransfer extends BaseComponent {
    private static final String TAG = "Voice-FileTransfer";
    public static final String CMD_START_VOICE = "start_voice";
    public static final String CMD_STOP_VOICE = "stop_voice";
    public static final String KEY_HM_CONTEXT = "hm_required_context";
    public static final String KEY_CLIENT_CONTEXT = "client_context";

    private final EngineProcessor mProcessor;

    /** Built on a thread with a Looper: the engine's results are handled there. */
    public FileTransfer(String name, Context context) {
        super(name, context);
        mProcessor = new EngineProcessor(context, this);
    }

    @Override
    public void handleCmdBundle(DataBundle bundle) {
        String cmd = bundle.getString(KEY_CMD);
        Log.d(TAG, "cmd " + cmd);
        if (CMD_START_VOICE.equals(cmd)) {
            String hmContext = bundle.getString(KEY_HM_CONTEXT);
            if (!TextUtils.isEmpty(hmContext)) {
                // EngineProcessor reads it back for the turns that come without one
                mContext.getSharedPreferences("voice_context", Context.MODE_PRIVATE).edit()
                        .putString(KEY_HM_CONTEXT, hmContext).apply();
            }
            try {
                mProcessor.sendEmptyMessage(EngineProcessor.MSG_NEW_START_SPEECH);
                mProcessor.handAudioFD(mProcessor.getVoiceParcelFD().createPipe(), toJson(hmContext),
                        toJson(bundle.getString(KEY_CLIENT_CONTEXT)));
            } catch (IOException e) {
                Log.e(TAG, "no audio pipe", e);
            }
        } else if (CMD_STOP_VOICE.equals(cmd)) {
            mProcessor.getVoiceParcelFD().closeWriteParcelFD();
        }
    }

    @Override
    public void handleData(byte[] data) {
        try {
            mProcessor.getVoiceParcelFD().write(data);
        } catch (IOException e) {
            Log.w(TAG, "audio dropped", e);
        }
    }

    private static JSONObject toJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.w(TAG, "bad context " + text, e);
            return null;
        }
    }
}
