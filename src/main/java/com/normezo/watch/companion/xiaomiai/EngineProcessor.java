/*
 * Runs voice requests from the watch through the com.xiaomi.ai speech engine and sends recognition
 * text, answers and errors back to the watch through FileTransfer.sendCmd as strings. Two request
 * paths share one engine: an older one that starts from a File posted as MSG_START_SPEECH, and a
 * newer one started by handAudioFD with a descriptor plus context JSON. The engine always calls
 * the two proxy listeners registered in initEngine. Those proxies forward each callback to the old
 * or new listener set, depending on isOlderVoice as set by the latest start. The listeners post
 * Messages back to this Handler, and handleMessage routes codes above 100 to the new path and the
 * rest to the old one, so all replies to the watch are sent from the handler's looper thread.
 */
package com.normezo.watch.companion.xiaomiai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.miot.SmartHomeServer;
import com.normezo.watch.util.Log;
import com.xiaomi.ai.AsrListener;
import com.xiaomi.ai.AsrRequest;
import com.xiaomi.ai.MiAiEngine;
import com.xiaomi.ai.NlpListener;
import com.xiaomi.ai.NlpRequest;
import com.xiaomi.ai.SpeechEngine;
import com.xiaomi.ai.SpeechError;
import com.xiaomi.ai.SpeechResult;
import com.xiaomi.ai.mibrain.Mibrainsdk;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineProcessor extends Handler {
    public static final String TAG = "XmAIHandlerf";
    private static final String TOKEN = "YOUR_MIAI_APP_TOKEN";
    private static final String APPID = "YOUR_MIAI_APP_ID";
    /**
     * Old-path error code; being 100 or below sends it through handleOldVoiceMessage.
     */
    private static final int MSG_NLP_ERROR = 5;
    private static final String TIME_TAG = "time-tag";
    /**
     * Only the old path's MSG_START_SPEECH reads this state, to reject a second file while one is
     * in progress; the new path only writes it.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PROCESSING = 0;
    public static final int MSG_START_SPEECH = 1;
    public static final int MSG_END_OF_SPEECH = 2;
    public static final int MSG_QUERY_RESULT = 3;
    public static final int MSG_ANSWER_RESULT = 4;
    /**
     * New-path codes are all above 100, which is the split point handleMessage uses to choose
     * handleNewVoiceMessage.
     */
    public static final int MSG_NEW_START_SPEECH = 10001;
    public static final int MSG_NEW_END_OF_SPEECH = 10002;
    public static final int MSG_NEW_QUERY_RESULT = 10003;
    public static final int MSG_NEW_ANSWER_RESULT = 10004;
    private static final int MSG_NEW_NLP_ERROR = 10005;
    public static final String KEY_MOBILE_ID = "mobileDeviceId";
    public static final String KEY_DETAIL = "details";
    private Context mContext;
    /**
     * Selects which listener set the proxy listeners forward to. It is read at callback time, so a
     * later start on the other path reroutes callbacks still pending from the earlier one.
     */
    private boolean isOlderVoice = true;
    private FileTransfer mTransfer;
    /**
     * Descriptor holder for the new path; NewAsrListener closes its read side when speech ends or
     * fails.
     */
    private VoiceParcelFD mFds;
    private NewNlpListener mNewNlpListener;
    private NewAsrListener mNewAsrListener;
    private OldNlpListener mOldNlpListener;
    private OldAsrListener mOldAsrListener;
    /**
     * Registered with the engine as the single NLP listener; it also remembers whether the last
     * NLP call failed, which handAudioFD uses to start a fresh session.
     */
    private NlpListenerObject mNlpListener;
    private SpeechEngine mMiAiEngine;
    /**
     * Opened by handleAudioFile for the old path and closed by MSG_END_OF_SPEECH handling or
     * OldAsrListener.onError.
     */
    private FileInputStream mAudioInputStream = null;
    private int mState = STATE_IDLE;
    /**
     * Proxy ASR listener registered with the engine; each callback is passed on to
     * getCurrentAsrListener().
     */
    private AsrListener mAsrListener;


    public static String getBaseServer() {
        // The app's cloud, as Cloud chose it (region, test hosts, or setHost).
        String global = Cloud.urlBase();
        // Adds a trailing slash when missing, so callers can append relative paths such as
        // "users/..." directly.
        if (!global.endsWith("/")) {
            global = global + "/";
        }
        return global;
    }

    public EngineProcessor(Context context, FileTransfer transfer) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this object
        // must be built on a thread that has one, and all messages are handled there.
        super();
        // Both proxy listeners are assigned before initXmAI, because initEngine registers these
        // fields with the engine and would otherwise register null.
        this.mAsrListener = new AsrListener.SimpleAsrListener() {
            @Override
            public void onBeginningOfSpeech() {
                EngineProcessor.this.getCurrentAsrListener().onBeginningOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                EngineProcessor.this.getCurrentAsrListener().onEndOfSpeech();
            }

            @Override
            public void onError(SpeechError error) {
                EngineProcessor.this.getCurrentAsrListener().onError(error);
            }

            @Override
            public void onPartialResults(SpeechResult partialResult) {
                EngineProcessor.this.getCurrentAsrListener().onPartialResults(partialResult);
            }

            @Override
            public void onReadyForSpeech() {
                EngineProcessor.this.getCurrentAsrListener().onReadyForSpeech();
            }

            @Override
            public void onResults(SpeechResult result) {
                EngineProcessor.this.getCurrentAsrListener().onResults(result);
            }
        };
        this.mNlpListener = new NlpListenerObject();
        Log.d(TAG, "EngineProcessor init");
        mContext = context;
        mTransfer = transfer;
        initXmAI();

    }

    /**
     * Builds NLP user info from the SmartHomeServer uid, with the token and session packed as a
     * JSON string in the extend field; used only when the ROM supports the miot token.
     */
    private NlpRequest.UserInfo getNlpRequestUserInfo() {
        NlpRequest.UserInfo userInfo = new NlpRequest.UserInfo();
        userInfo.setUserId(SmartHomeServer.get().getMiotUid());
        userInfo.setUserType("xiaomi_id");
        try {
            JSONObject extend = new JSONObject();
            extend.put("miot_token", SmartHomeServer.get().getMiotToken());
            extend.put("miot_session", SmartHomeServer.get().getMiotSessionId());
            Log.d(TAG, " uid = " + SmartHomeServer.get().getMiotUid());
            userInfo.setExtend(extend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure gives null, and handAudioFD passes that straight to setUserInfo.
            return null;
        }
        return userInfo;
    }

    /**
     * Builds the upload endpoint from the base server, the given uid and a fixed SPEECH_AI
     * activity query.
     */
    public static String getUrlDropBoxCrash(String uid) {
        return getBaseServer() + "users/" + uid + "/" + "mobileAppActivities?activityType=SPEECH_AI";
    }

    /**
     * Handles codes 1 to 5 for the file-based path; every branch that replies checks that
     * mTransfer is present first.
     */
    private void handleOldVoiceMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_SPEECH:
                File inputFile = (File) msg.obj;
                Log.d(TAG, "XmAIHandler handle received sound :" + inputFile.getAbsolutePath());
                // Only one file session at a time; a file that arrives while processing is dropped
                // with a warning rather than queued.
                if (mState != STATE_IDLE) {
                    Log.w(TAG, "there is a session on going. ");
                    return;
                }
                mState = STATE_PROCESSING;
                handleAudioFile(inputFile);
                break;

            case MSG_END_OF_SPEECH:
                // End of speech returns to idle and closes the stream opened in handleAudioFile,
                // which ends the engine's read of that file.
                mState = STATE_IDLE;
                try {
                    mAudioInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "handOldVoiceMeeage error" + e.toString(), e);
                }
                break;

            case MSG_QUERY_RESULT:
                // The old path sends no recognition text to the watch; only the NLP answer
                // (MSG_ANSWER_RESULT) is forwarded.
                if (null == msg.obj) {
                    Log.w(TAG, "null result!!");
                    return;
                }
                break;
            case MSG_NLP_ERROR: {
                SpeechError speechError = (SpeechError) msg.obj;
                if (mTransfer == null) {
                    Log.w(TAG, "transfer is null!");
                    return;
                }
                // The error text is appended to "speech_error" with no separator, unlike the new
                // path's JSON error.
                mTransfer.sendCmd("speech_error" + speechError.toString());
                break;
            }
            case MSG_ANSWER_RESULT: {
                if (null == msg.obj) {
                    Log.w(TAG, "null result!!");
                    return;
                }
                SpeechResult result = (SpeechResult) msg.obj;
                if (mTransfer == null) {
                    Log.w(TAG, "transfer is null!");
                    return;
                }
                // Forwards the raw NLP response with its "debug" key removed, falling back to the
                // unmodified text if it is not a JSON object.
                String r = removeDebugInfo(result);
                Log.d(TAG, "old nlp :" + r);
                mTransfer.sendCmd(r);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Starts an old-path ASR plus NLP request that reads audio from the given file through its
     * file descriptor; the stream stays open until the end-of-speech or error handling closes it.
     */
    private void handleAudioFile(File voiceData) {
        // Routes the engine's coming callbacks to the old listener set.
        isOlderVoice = true;
        Log.d(TAG, "handleAudioFile " + voiceData.getAbsolutePath() + " file can read:" + voiceData.canRead());
        Log.d(TIME_TAG, "====receive audio file ====");

        AsrRequest asrRequest = new AsrRequest();
        NlpRequest nlpRequest = new NlpRequest();
        FileDescriptor fd = null;
        try {
            mAudioInputStream = new FileInputStream(voiceData);
            fd = mAudioInputStream.getFD();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "handleAudioFile " + e.toString(), e);
        } catch (IOException e) {
            Log.e(TAG, "handleAudioFile " + e.toString(), e);
        }
        // If the file could not be opened, state goes back to idle so the next MSG_START_SPEECH is
        // not rejected.
        if (fd == null) {
            Log.e(TAG, " null audio fd , do nothing!!!");
            mState = STATE_IDLE;
            return;
        }
        asrRequest.setRedirectionAudio(fd);
        asrRequest.setDataInputMode(AsrRequest.DataInputMode.DATA_INPUT_MODE_FD);
        SpeechEngine.ParamBuilder paramBuilder = new SpeechEngine.ParamBuilder();
        paramBuilder.needAsr().setAsrRequest(asrRequest)
                .needNlp().setNlpRequest(nlpRequest);
        // A single call runs both recognition and understanding; results come back through the
        // proxy listeners.
        mMiAiEngine.startIntegrally(paramBuilder);
        Log.d(TIME_TAG, "====request xiaomi ai server ====");
    }

    /**
     * Handles the descriptor-based path; ASR and NLP results are wrapped by inflateResponse with
     * the request id captured in NewVoiceArg.
     */
    private void handleNewVoiceMessage(Message msg) {
        switch (msg.what) {
            case MSG_NEW_START_SPEECH:
                // Unlike the old path, a start here is not rejected when a session is already in
                // progress.
                mState = STATE_PROCESSING;
                break;
            case MSG_NEW_END_OF_SPEECH:
                mState = STATE_IDLE;
                break;

            case MSG_NEW_QUERY_RESULT: {
                if (null == msg.obj) {
                    Log.w(TAG, "null result!!");
                    return;
                }
                if (mTransfer == null) {
                    Log.w(TAG, "transfer is null!");
                    return;
                }
                NewVoiceArg arg = (NewVoiceArg) msg.obj;
                // true marks an ASR result, which goes into the reply whole; a response that is
                // not a JSON object gives null and is dropped.
                JSONObject object = inflateResponse(true, arg.id, arg.result);
                if (object == null) {
                    Log.w(TAG, "invalid asr response!");
                    return;
                }
                mTransfer.sendCmd(object.toString());
                break;
            }
            case MSG_NEW_ANSWER_RESULT: {
                if (null == msg.obj) {
                    Log.w(TAG, "null result!!");
                    return;
                }

                if (mTransfer == null) {
                    Log.w(TAG, "transfer is null!");
                    return;
                }

                NewVoiceArg arg = (NewVoiceArg) msg.obj;
                JSONObject object = inflateResponse(false, arg.id, arg.result);
                if (object == null) {
                    Log.w(TAG, "invalid nlp response!");
                    return;
                }
                mTransfer.sendCmd(object.toString());
                break;
            }
            case MSG_NEW_NLP_ERROR: {
                SpeechError speechError = (SpeechError) msg.obj;
                if (mTransfer == null) {
                    Log.w(TAG, "transfer is null!");
                    return;
                }
                // Errors go out as JSON under "speech_error", holding the engine's error type,
                // code and message.
                String error = inflateErrorJson(speechError);
                mTransfer.sendCmd(error);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies each key of the given JSON object into the NLP request context, reading values with
     * getString. Null arguments are ignored.
     */
    private void inflateContextJson(NlpRequest nlpRequest, JSONObject context) {
        if (nlpRequest == null || context == null) {
            return;
        }
        Iterator<String> keys = context.keys();
        while (keys.hasNext()) {

            String key = keys.next();
            try {
                String value = context.getString(key);
                // Pairs whose key or value is empty are logged and skipped; a key that fails to
                // read is logged and the loop moves on to the next key.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    nlpRequest.setContext(key, value);
                } else {
                    Log.d(TAG, "key " + key + " value " + value);
                }
            } catch (JSONException e) {
                Log.e(TAG, "infalteContextJson" + e.toString(), e);
            }
        }


    }


    /**
     * 去除了debug信息
     *
     * @return result with all debug information removed.
     */
    private String removeDebugInfo(SpeechResult result) {

        // Parsing and re-serialising may reorder the remaining keys; only the top-level "debug"
        // key is removed.
        String raw = result.getResponse();
        try {
            JSONObject jsonObject = new JSONObject(raw);
            jsonObject.remove("debug");
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.d(TAG, e.toString(), e);
        }
        // Non-JSON responses are forwarded unchanged rather than dropped.
        return result.getResponse();
    }

    private String inflateErrorJson(SpeechError speechError) {
        JSONObject root = new JSONObject();
        JSONObject errItem = new JSONObject();
        try {
            errItem.put("xiaomi_speech_error_type", speechError.getErrType());
            errItem.put("xiaomi_speech_error_code", speechError.getErrCode());
            errItem.put("xiaomi_speech_error_msg", speechError.getErrMsg());
            root.put("speech_error", errItem);
            return root.toString();
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            // On failure this is plain text rather than JSON, so the watch receives a different
            // shape.
            return "speech_error:" + e.toString();
        }
    }


    /**
     * This builds
     * {"hm_voice_header":{"hm_header_id":headerId,"response-type":"asr"|"nlp"},"voice_xiaomi_content":{...}}.
     * ASR content is passed through whole, while NLP content has "debug" removed. It returns null
     * if the response is not a JSON object.
     */
    private JSONObject inflateResponse(boolean asr, long headerId, SpeechResult result) {
        try {
            JSONObject root = new JSONObject();
            JSONObject header = new JSONObject();
            header.put("hm_header_id", headerId);
            header.put("response-type", asr ? "asr" : "nlp");
            root.put("hm_voice_header", header);
            if (asr) {
                // ASR content is parsed again so it nests as an object rather than an escaped
                // string.
                root.put("voice_xiaomi_content", new JSONObject(result.getResponse()));
            } else {
                String r = removeDebugInfo(result);
                root.put("voice_xiaomi_content", new JSONObject(r));
            }
            Log.d(TAG, root.toString());
            return root;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * Creates the engine with this app's id and token and registers the two proxy listeners. Those
     * listeners are registered once and never swapped; switching paths is done only through
     * isOlderVoice.
     */
    private void initEngine() {
        mMiAiEngine = SpeechEngine.createEngine(mContext, 1, APPID, TOKEN);
        ((MiAiEngine) mMiAiEngine).setEnv(1);
        mMiAiEngine.setAsrLisnter(mAsrListener);
        mMiAiEngine.setNlpListener(mNlpListener);
        Mibrainsdk.setLogLevel(Mibrainsdk.MIBRAIN_DEBUG_LEVEL_DEBUG);
    }

    /**
     * Must run after the proxy listeners exist; also creates the VoiceParcelFD returned by
     * getVoiceParcelFD.
     */
    private void initXmAI() {
        initEngine();
        mFds = new VoiceParcelFD();
    }


    /**
     * Sends one NLP result to the app cloud as a SPEECH_AI activity. It is called from
     * NlpListenerObject.onResult before the result is forwarded, so the network request finishes
     * before the watch is answered.
     */
    private void uploadData(SpeechResult result) {
        if (result == null) {
            Log.d(TAG, "upload data  is null");
            return;
        }
        String rst = result.getResponse();
        String requestId = "";
        String sessionId = "";
        try {
            // Ids default to empty strings. Because session_id is read first, a response with
            // session_id but no request_id keeps the session id and leaves the request id empty.
            JSONObject jsonObject = new JSONObject(rst);
            sessionId = jsonObject.getString("session_id");
            requestId = jsonObject.getString("request_id");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        String query = result.getQuery();
        String answer = result.getAnswer();
        String intention = result.getIntention();
        long timestamp = System.currentTimeMillis();
        String toSpeak = result.getToSpeak();
        Log.d(TAG, "upload info :" + "[sessionId : " + sessionId + "  requestId:" + requestId + "    query :" + query + "  answer : "
                + answer + "   intention\uff1a  " + intention + "  time : " + timestamp + "   toSpeak :" + toSpeak);
        JSONObject details = new JSONObject();
        try {
            details.put("session_id", sessionId);
            details.put("request_id", requestId);
            details.put("time", System.currentTimeMillis());
            details.put("intention", intention);
            details.put("tospeak", toSpeak);
            HashMap<String, String> caches = new HashMap<>();
            JSONObject body = new JSONObject();
            // details is stored as a serialised JSON string inside body, not as a nested object.
            body.put(KEY_DETAIL, details.toString());
            body.put(KEY_MOBILE_ID, DeviceManager.getManager(mContext).getCurrentDevice().getCpuId());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The uid from Account fills the path segment; the mobile device id is the current
            // device's CPU id.
            Request request = CloudClient.newPost(getUrlDropBoxCrash(Account.getUID(mContext)), headers,
                    body.toString(), "application/json");
            try {
                // Any request failure, including network errors, is printed and swallowed, so
                // upload problems never stop the result from reaching the watch.
                Response response = CloudClient.doRequest(mContext, request);
                if (response.isSuccessful()) {
                    Log.d(TAG, "upload ai result success " + response.message() + "   code  " + response.code()
                            + " response11 :" + response.headers());
                } else {
                    Log.d(TAG, "upload ai result failed " + response.message() + "   code  " + response.code()
                            + "  response11 :" + response.headers());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Chooses the listener set for the path started last; both getters create their listener on
     * first use and then reuse it.
     */
    public AsrListener getCurrentAsrListener() {
        if (isOlderVoice) {
            return getOldAsrListener();
        }
        return getNewAsrListener();
    }

    public AsrListener getNewAsrListener() {
        if (mNewAsrListener == null) {
            mNewAsrListener = new NewAsrListener();
        }
        return mNewAsrListener;
    }

    public AsrListener getOldAsrListener() {
        if (mOldAsrListener == null) {
            mOldAsrListener = new OldAsrListener();
        }
        return mOldAsrListener;
    }

    public NlpListener getCurrentNlpListener() {
        if (isOlderVoice) {
            return getOldNlpListener();
        }
        return getNewNlpListener();
    }

    public NlpListener getNewNlpListener() {
        if (mNewNlpListener == null) {
            // The NLP listener shares the new ASR listener, so an answer carries the request id
            // recorded at the beginning of the same speech.
            mNewNlpListener = new NewNlpListener((NewAsrListener) getNewAsrListener());
        }
        return mNewNlpListener;
    }

    public NlpListener getOldNlpListener() {
        if (mOldNlpListener == null) {
            mOldNlpListener = new OldNlpListener();
        }
        return mOldNlpListener;
    }

    /**
     * Same holder for the object's whole life, created in initXmAI.
     */
    public VoiceParcelFD getVoiceParcelFD() {
        return mFds;
    }

    /**
     * Starts a new-path request reading audio from the descriptor. The NLP context comes from
     * hmRequiredContext (or the saved copy) and clientContext, and the reply is later tagged with
     * the ASR request id.
     */
    public void handAudioFD(FileDescriptor descriptor, JSONObject hmRequiredContext, JSONObject clientContext) {
        // Routes the engine's coming callbacks to the new listener set.
        isOlderVoice = false;
        Log.d(TIME_TAG, "====receive audio file ====");

        AsrRequest asrRequest = new AsrRequest();
        NlpRequest nlpRequest = new NlpRequest();
        if (hmRequiredContext == null) {
            // With no context passed in, the last saved hm_required_context is used. An empty or
            // unparsable stored value leaves it null, and inflateContextJson then does nothing.
            SharedPreferences contextPrefs = mContext.getSharedPreferences("voice_context", Context.MODE_PRIVATE);
            String jsonVoice = contextPrefs.getString("hm_required_context", "");
            if (!TextUtils.isEmpty(jsonVoice)) {
                try {
                    hmRequiredContext = new JSONObject(jsonVoice);
                } catch (JSONException e) {
                    Log.e(TAG, "hm_required_context" + e.toString(), e);
                }

            }
        }

        // If the previous NLP call failed, this request opens a new NLP session and the flag is
        // cleared, so the following request does not restart the session again.
        if (mNlpListener != null && mNlpListener.hasError()) {
            nlpRequest.startNewSession();
            mNlpListener.setError(false);
        }

        // add miot info.
        if (DeviceUtil.isRomSupportMiotToken(mContext)) {
            nlpRequest.setUserInfo(getNlpRequestUserInfo());
            Log.d(TAG, "version is supported token");
        } else {
            inflateContextJson(nlpRequest, hmRequiredContext);
            Log.d(TAG, "version is not supported token");
        }
        // Client context is applied in both branches, after the required context when that one is
        // used.
        inflateContextJson(nlpRequest, clientContext);
        asrRequest.setRedirectionAudio(descriptor);
        asrRequest.setDataInputMode(AsrRequest.DataInputMode.DATA_INPUT_MODE_FD);
        SpeechEngine.ParamBuilder paramBuilder = new SpeechEngine.ParamBuilder();
        paramBuilder.needAsr().setAsrRequest(asrRequest)
                .needNlp().setNlpRequest(nlpRequest);
        mMiAiEngine.startIntegrally(paramBuilder);
        Log.d(TIME_TAG, "====request xiaomi ai server ====");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Threshold 100 separates the old codes (1 to 5) from the new ones (10001 to 10005).
        if (msg.what > 100) {
            Log.d(TAG, "new voice processor");
            handleNewVoiceMessage(msg);
        } else {
            Log.d(TAG, "old voice processor");
            handleOldVoiceMessage(msg);
        }

    }

    /**
     * Single NLP listener registered with the engine; it records failure state, uploads results,
     * then forwards to the current path's listener.
     */
    class NlpListenerObject implements NlpListener {
        public boolean hasError = false;

        private NlpListenerObject() {
        }

        public boolean hasError() {
            return hasError;
        }

        public void setError(boolean hasError) {
            this.hasError = hasError;
        }

        @Override
        public void onError(SpeechError speechError) {
            // The flag set here makes the next handAudioFD call start a new NLP session.
            setError(true);
            getCurrentNlpListener().onError(speechError);
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            setError(false);
            // Upload happens before forwarding, for both paths.
            uploadData(speechResult);
            getCurrentNlpListener().onResult(speechResult);
        }
    }

    class NewNlpListener implements NlpListener {

        private NewAsrListener mNewAsrListener;

        public NewNlpListener(NewAsrListener listener) {
            mNewAsrListener = listener;
        }

        @Override
        public void onError(SpeechError speechError) {
            // Clears the shared request id, so anything sent afterwards without a new beginning of
            // speech is tagged -1.
            mNewAsrListener.mASRRequestId = -1;
            Log.d(TIME_TAG, "====new NlpListener onError ====");
            Log.d(TAG, "new NlpListener onError :" + speechError.toString());
            Message msg = obtainMessage(MSG_NEW_NLP_ERROR, speechError);
            sendMessage(msg);
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====new NlpListener onEndOfSpeech ====");

            NewVoiceArg arg = new NewVoiceArg();
            // The id is copied into the argument now, so a later reset to -1 does not change a
            // message already posted.
            arg.id = mNewAsrListener.mASRRequestId;
            arg.result = speechResult;
            Message msg = obtainMessage(MSG_NEW_ANSWER_RESULT, arg);
            sendMessage(msg);
        }
    }

    /**
     * New-path ASR callbacks. Both partial and final results go to the watch as "asr" responses
     * tagged with the request id.
     */
    class NewAsrListener extends AsrListener.SimpleAsrListener {


        private long mASRRequestId = -1;
        private long mAsrResultTime;

        public NewAsrListener() {
        }

        @Override
        public void onBeginningOfSpeech() {
            super.onBeginningOfSpeech();
            Log.d(TAG, "new onBeginningOfSpeech");
            Log.d(TIME_TAG, "====new AsrListener onBeginningOfSpeech ====");

            // The request id is the wall-clock millisecond time at the start of speech; it links
            // the ASR and NLP replies of one utterance.
            mASRRequestId = System.currentTimeMillis();
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "new onEndOfSpeech");
            Log.d(TIME_TAG, "====new AsrListener onEndOfSpeech ====");
            // Closes the read side of the descriptor pair once the engine has consumed the speech,
            // then lets the handler return to idle.
            mFds.closeReadParcelFD();
            sendEmptyMessage(MSG_NEW_END_OF_SPEECH);
        }

        @Override
        public void onError(SpeechError speechError) {
            mASRRequestId = -1;
            Log.d(TAG, "new onError :" + speechError.toString());
            Log.d(TIME_TAG, "====new AsrListener onError ====");
            // State is reset here on the engine's thread instead of through a message, and the
            // descriptor is closed before the error is reported.
            mState = STATE_IDLE;
            mFds.closeReadParcelFD();
            Message msg = obtainMessage(MSG_NEW_NLP_ERROR, speechError);
            sendMessage(msg);
        }

        @Override
        public void onPartialResults(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====new AsrListener onPartialResults ====");
            Log.d(TAG, "new onPartialResults :" + speechResult.getResponse() + "    " + speechResult);
            NewVoiceArg arg = new NewVoiceArg();
            // Partial results use the same code as final ones, so the watch receives each of them
            // as an "asr" response.
            arg.id = mASRRequestId;
            arg.result = speechResult;
            Message msg = obtainMessage(MSG_NEW_QUERY_RESULT, arg);
            sendMessage(msg);
            // respond to watch
        }

        @Override
        public void onReadyForSpeech() {
            Log.d(TAG, "new onReadyForSpeech");
            Log.d(TIME_TAG, "====new AsrListener onReadyForSpeech ====");
        }

        @Override
        public void onResults(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====new AsrListener onResults ====");
            mAsrResultTime = System.currentTimeMillis();
            Log.d(TAG, "new onResults :" + speechResult.getResponse());
            NewVoiceArg arg = new NewVoiceArg();
            arg.id = mASRRequestId;
            arg.result = speechResult;
            Message msg = obtainMessage(MSG_NEW_QUERY_RESULT, arg);
            sendMessage(msg);
            // respond to watch.
        }

    }

    /**
     * Message payload pairing a request id with a result, so the handler thread sees the id
     * captured at callback time.
     */
    class NewVoiceArg {
        public long id;
        public SpeechResult result;

        private NewVoiceArg() {
        }
    }

    /**
     * Old-path NLP callbacks; they only post the result or error to the handler.
     */
    class OldNlpListener implements NlpListener {

        private OldNlpListener() {
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d(TIME_TAG, "====NlpListener onError ====");
            Log.d(TAG, "NlpListener onError :" + speechError.toString());

            Message msg = obtainMessage(MSG_NLP_ERROR, speechError);
            sendMessage(msg);
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====NlpListener onEndOfSpeech ====");
            // The answer is sent to the watch by MSG_ANSWER_RESULT handling after "debug" removal.
            Message msg = obtainMessage(MSG_ANSWER_RESULT, speechResult);
            sendMessage(msg);
        }
    }

    /**
     * Old-path ASR callbacks; only end of speech, errors and final results post messages, and
     * partial results are just logged.
     */
    class OldAsrListener extends AsrListener.SimpleAsrListener {

        private long mAsrResultTime;

        private OldAsrListener() {
            super();
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            Log.d(TIME_TAG, "====AsrListener onEndOfSpeech ====");
            // The handler closes the file stream and returns to idle when this message arrives.
            sendEmptyMessage(MSG_END_OF_SPEECH);
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d(TAG, "onError :" + speechError.toString());
            Log.d(TIME_TAG, "====AsrListener onError ====");
            mState = STATE_IDLE;
            Message msg = obtainMessage(MSG_NLP_ERROR, speechError);
            sendMessage(msg);
            try {
                // On error the stream is closed here directly, since no end-of-speech message is
                // posted.
                mAudioInputStream.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        @Override
        public void onReadyForSpeech() {
            Log.d(TAG, "onReadyForSpeech");
            Log.d(TIME_TAG, "====AsrListener onReadyForSpeech ====");
        }

        @Override
        public void onPartialResults(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====AsrListener onPartialResults ====");
        }

        @Override
        public void onResults(SpeechResult speechResult) {
            Log.d(TIME_TAG, "====AsrListener onResults ====");
            mAsrResultTime = System.currentTimeMillis();
            Log.d(TAG, "onResults :" + speechResult.getAnswer());
            Log.d(TAG, "onResults :" + speechResult.getAnswerText());
            Message msg = obtainMessage(MSG_QUERY_RESULT, speechResult);
            sendMessage(msg);
        }
    }

    /**
     * Logs long text in pieces; nothing is logged when the tag or message is null or empty.
     */
    public void show(String tag, String msg) {
        if (null == tag || tag.length() == 0 || msg == null || msg.length() == 0) return;
        // Text up to 3072 characters is logged in one error-level call.
        int segmentSize = 3072;
        long length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            android.util.Log.e(tag, msg);
        } else {
            // Each pass logs the first 3072 characters at error level and removes that text from
            // msg with replace, until at most 3072 remain.
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.replace(logContent, "");
                android.util.Log.e(tag, logContent);
            }
            // The remaining piece goes through the app's Log at debug level, unlike the
            // error-level pieces before it.
            Log.d(tag, msg);// 打印剩余日志
        }
    }
}
