/*
 * Relays an OTA update between the phone app and a connected watch. A single shared instance owns
 * a file transaction model that sends commands, ROM info and the update package over a channel
 * keyed by the OTA file UUID. Channel, transfer and interrupt events, plus '#'-separated string
 * commands from the watch, arrive in two callback classes and in onDataArrived. Each of these
 * posts a numbered message to messageHandler. The handler maps each code to one Callback method
 * and, for some codes, records a new update state in preferences. Static flags track whether the
 * link is up and whether the transaction was started; these gate sends and start or stop.
 */
package com.normezo.watch.companion.otaphone.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.normezo.watch.ota.UpdateUtils;
import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.util.Log;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;

import java.io.File;
import java.io.FileNotFoundException;

public class OtaModel {
	private final static String TAG = "OtaModel";
	/**
	 * Created once by getInstance under the class lock; the transaction model and both flags are
	 * static, so they are shared by every OtaModel object.
	 */
	private static OtaModel instance;
	private Context context;
	private static OtaTransactionModel transactionModel;
	/**
	 * Changed only by startTransaction and stopTransaction, so repeated start or stop calls reach
	 * the transaction model once.
	 */
	private static boolean transacting = false;
	/**
	 * Mirrors the last onChannelAvailable value; commands and ROM info are silently dropped while
	 * it is false.
	 */
	private static boolean linkConnected = false;
	private Callback callback;
	
	public interface Callback {
		public void onChannelAvailable(boolean available);
		public void onSendFileProgress(int progress);
		public void onConfirmForReceiveFile();
		public void onCancelForReceiveFile();
		public void OnSendfileFinished(boolean isFinish);
		public void onTransferInterrupt(int value);
		public void onWatchRecovery(int progress);
		public void onCancelByWatch();
	}
	
	/**
	 * The singleton keeps the context from the first call. Each call also checks the value stored
	 * under CONFIG_URL, and if it is empty writes a default update list address under update_url.
	 */
	public static OtaModel getInstance(Context context) {
		synchronized(OtaModel.class) {
			if (instance == null) {
				instance = new OtaModel(context);			
			}
		if (TextUtils.isEmpty(UpdateUtils.getStringFromSP(context, UpdateUtils.CONFIG_URL))) {
			UpdateUtils.putStringToSP(context, "update_url","http://dev.ota.example/ota_test/update_products_list.xml");
		}

		return instance;
		}
	}
	
	public OtaModel(Context context) {
		this.context = context;
		// Because the field is static, each OtaModel constructed replaces the shared transaction
		// model.
		transactionModel = new OtaTransactionModel(context, new TransactionCallback(),
				new InterruptCallback(), UpdateUtils.UUID_OTAFILE);
	}
	
	public boolean IsOtaLinkConnect(){
		return linkConnected;
	}
	
	public void registCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Clears the registered callback whichever one is passed; the handler's null checks then drop
	 * later events.
	 */
	public void unRegistCallback(Callback callback) {
		this.callback = null;
	}
	
	public void sendCmd2watch(String cmd){
		if(linkConnected){
			transactionModel.sendCommand(cmd);
		}
	}
	
	public void sendOtaInfo2watch(RomInfo romInfo){
		if(linkConnected){
			transactionModel.sendRomInfo(romInfo);
		}
	}

	public void startTransaction() {
		Log.d(TAG, "startTransaction");
		if (!transacting) {
			transactionModel.start();
			transacting = true;
		}
	}

	public void stopTransaction() {
		Log.d(TAG, "stopTransaction");
		if (transacting) {
			transactionModel.stop();
			transacting = false;
		}
	}
	
	/**
	 * Only requests the send; acceptance, progress and the final result come back later through
	 * messageHandler. A missing file is only logged and triggers no callback.
	 */
	public void transferUpdateFiletoWatch(String updatePkgLocation,int currentWatchIndex){
		File updateFile = new File(updatePkgLocation);
			if (updateFile.exists()) {
				try {
					Log.d(TAG,"+++++send request file = "+updateFile.getAbsolutePath()
							+" to watch by index = "+currentWatchIndex);
					transactionModel.requestSendFile(updateFile.getAbsolutePath(),
							currentWatchIndex);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "update.zip file is not exists");
			}
	}

	class OtaTransactionModel extends FileTransactionModel {

		public OtaTransactionModel(Context context,
				TransactionCallback transactionCallback,
				InterruptCallback interruptCallback, String uuid) {
			super(context, transactionCallback, interruptCallback, uuid);
		}

		public void sendRomInfo(RomInfo romInfo) {
			m_transactor.send(romInfo);
		}

		public void sendCommand(String cmd) {
			m_transactor.send(cmd);
		}

		@Override
		public void onDataArrived(Object data) {
			super.onDataArrived(data);
			if (data instanceof String) {
				Log.i(TAG, "onDataArrived command:" + data.toString());
				// Watch commands put the keyword first, so 'sendResult#success' splits into
				// sendResult and success.
				String array[] = ((String)data).split("#");
				if(array[0].equals("recoverying")){
					Log.d(TAG,"watch is going to reboot recovery mode for update");
					UpdateUtils.setUpdateLasttime(context, System.currentTimeMillis());
					// arg1 is 0, so onWatchRecovery receives 0 from this path.
					messageHandler.obtainMessage(41, 0, 0).sendToTarget();
				}
				if(array[0].equals("sendResult")){
					// Any second field other than success, such as 'sendResult#fail', counts as a
					// failed transfer.
					if (array[1].equals("success")){
						messageHandler.obtainMessage(20).sendToTarget();
					}else{
						messageHandler.obtainMessage(21).sendToTarget();
					}
				}
				if(array[0].equals("updateCancel")){
					Log.d(TAG,"slience update cancel by watch");
					UpdateUtils.setUpdateState(context, UpdateUtils.STATE_DEFAULT);
					messageHandler.obtainMessage(29).sendToTarget();
					// The cancel message is queued before stopping; stopping also clears
					// transacting, so a later startTransaction starts the model again.
					stopTransaction();
				}
			}
		}
	}

	class TransactionCallback implements FileTransactionModel.FileTransactionModelCallback {

		@Override
		public void onChannelAvailable(boolean available) {
			Log.d(TAG, "onChannelAvailable: " + available);
			// The flag changes on the calling thread before the message is posted, so the send
			// methods see the new state at once; code 24 means available and 25 unavailable.
			linkConnected = available;
			if(!linkConnected){
			    messageHandler.obtainMessage(25).sendToTarget();
			}else{
				messageHandler.obtainMessage(24).sendToTarget();
			}
		}

		@Override
		public void onSendFileProgress(final int progress) {
			// Progress rides in arg1 and reaches onSendFileProgress unchanged.
			messageHandler.obtainMessage(34, progress, 0).sendToTarget();
		}

		@Override
		public void onLinkConnected(final DeviceDescriptor descriptor,
				boolean isConnected) {
			if(isConnected){
				// Stores the connected watch's model and display ID; on disconnect both are stored
				// as empty strings.
				UpdateUtils.setWatchVersionInfo(context, descriptor.model, descriptor.displayID);
				Log.d(TAG, "OtaModel onLinkConnected model: " + descriptor.model + " display: "
						+ descriptor.displayID + " isConnected: " + isConnected);
			}else{
				UpdateUtils.setWatchVersionInfo(context, "", "");
			}
		}

		@Override
		public void onRecvFileProgress(int progress) {
			Log.d(TAG, "onRecvFileProgress");
		}

		@Override
		public void onSendResult(DataTransactor.DataTransactResult dataTransactResult) {
		}

		@Override
		public void onFileArrived(File file) {
		}

		@Override
		public void onConfirmForReceiveFile() {
		    Log.d(TAG, "onConfirmForReceiveFile ");
			// When handled, message 26 also marks the update state as transferring.
			messageHandler.obtainMessage(26).sendToTarget();
		}

		@Override
		public void onCancelForReceiveFile() {
			Log.d(TAG, "onCancelForReceiveFile ");
			messageHandler.obtainMessage(27).sendToTarget();
		}

		@Override
		public void onRequestSendFile(FileInfo fileInfo) {
			Log.d(TAG, "onRequestSendFile");
		}

	}

	class InterruptCallback implements FileTransactionModel.FileTransactionInterruptCallback {

		@Override
		public void onRecvFileInterrupted(int value) {
			Log.d(TAG, "onRecvFileInterrupted value : " + value);
		}

		@Override
		public void onFileTransferError(int value) {
		}

		@Override
		public void onSendFileInterrupted(int value) {
			Log.d(TAG, "onSendFileInterrupted value : " + value);
			// The interrupt value travels in arg1 to onTransferInterrupt.
			messageHandler.obtainMessage(28, value, 0).sendToTarget();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so every
	 * Callback call and state write below runs on that thread.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 20 and 21 mean a finished or failed transfer, 24 and 25 channel state, 26 and
			// 27 receive confirm or cancel, 28 an interrupt, 34 progress, 41 recovery and 29 a
			// cancel from the watch. Other codes only reach the base handler.
			switch (msg.what) {
			case 20:
				if (callback!= null) {
					callback.OnSendfileFinished(true);
				}
				// The state is written after the callback, so a callback reading the update state
				// still sees the previous value.
				UpdateUtils.setUpdateState(context, UpdateUtils.STATE_FILE_TRANSED_SUCCESS);
				break;
			case 21:
				if (callback!= null) {
					callback.OnSendfileFinished(false);
			    }
				UpdateUtils.setUpdateState(context, UpdateUtils.STATE_FILE_TRANSED_ERROR);
				break;
			case 25:
			    if (callback!= null) {
				    callback.onChannelAvailable(false);
			    }
				break;
			case 24:
				if (callback!= null) {
					callback.onChannelAvailable(true);
				}
				break;
			case 26:
				if (callback!= null) {
					callback.onConfirmForReceiveFile();
			    }
				UpdateUtils.setUpdateState(context, UpdateUtils.STATE_FILE_TRANSING);
				break;
			case 27:
				if (callback!= null) {
					callback.onCancelForReceiveFile();
				}
				break;
			case 28:
				if (callback!= null) {
					callback.onTransferInterrupt(msg.arg1);
				}
				break;
			case 34:
				if (callback!= null) {
				    callback.onSendFileProgress(msg.arg1);
			    }
				break;
			case 41:
				if (callback!= null) {
					callback.onWatchRecovery(msg.arg1);
				}
				UpdateUtils.setUpdateState(context, UpdateUtils.STATE_RECOVERING);
				break;
			case 29:
				if (callback!= null) {
					callback.onCancelByWatch();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

}
