package com.application.tf;

import java.util.HashMap;
import java.util.Iterator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

/**
 * Follows the CONNECTIVITY_ACTION broadcast and tells each registered handler, with the "what" it
 * registered, whenever the network state arrives. The broadcast is sticky, so the current state
 * arrives as soon as listening starts.
 */
public class NetworkConnectivityListener {

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	private Context mContext;
	/**
	 * Each handler holds one "what", and registering again replaces it. The map is iterated on the
	 * main looper without a lock, so change it only from the main thread.
	 */
	private HashMap<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	/**
	 * UNKNOWN until the first broadcast. stopListening does not reset it, so it keeps the last
	 * state seen.
	 */
	private State mState = State.UNKNOWN;
	private boolean mListening;
	private Handler mMainHandler;
	private ConnectivityBroadcastReceiver mReceiver = new ConnectivityBroadcastReceiver();

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts delivered after stopListening are dropped.
			if (!mListening
					|| !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				return;
			}
			// A missing extra counts as connected.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			mState = noConnectivity ? State.NOT_CONNECTED : State.CONNECTED;
			// The handlers are told through the main looper: a device delivers the sticky broadcast
			// after the caller has registered its handlers, even if a host calls onReceive from
			// inside registerReceiver.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because stopListening can run between posting and running.
					if (!mListening) {
						return;
					}
					Iterator<Handler> it = mHandlers.keySet().iterator();
					while (it.hasNext()) {
						Handler target = it.next();
						// The message carries only the "what". Receivers call getState() for the
						// state itself.
						target.sendMessage(Message.obtain(target, mHandlers.get(target)));
					}
				}
			});
		}
	}

	public synchronized void startListening(Context context) {
		if (!mListening) {
			mContext = context;
			// Bound to the context's main looper whatever thread calls this.
			mMainHandler = new Handler(context.getMainLooper());
			mListening = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			// Unregisters from the same context it registered with, then drops the reference.
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
			mListening = false;
		}
	}

	public void registerHandler(Handler target, int what) {
		mHandlers.put(target, what);
	}

	public void unregisterHandler(Handler target) {
		mHandlers.remove(target);
	}

	public State getState() {
		return mState;
	}
}
