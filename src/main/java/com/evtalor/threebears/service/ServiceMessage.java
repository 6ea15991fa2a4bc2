/*
 * Runs as a bound Android service that polls the server for new messages and passes a boolean
 * state to registered listeners. A client binds, gets this instance through
 * LocalBinder.getService, then adds listeners and calls startPolling. PollThread ticks once a
 * second and, while a network is available, calls checkNewMessage every 10 s on Wi-Fi or 30 s on
 * mobile data. checkNewMessage sends the request only for a logged-in user and hands this service
 * to a NewMessageCallback. notifyStateListeners stores the latest state and pushes it to every
 * listener. Unbinding clears running, which ends the polling loop.
 */
package com.evtalor.threebears.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evtalor.framework.system.HttpSystem;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.NetworkUtils;
import com.evtalor.threebears.image.UserSession;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ServiceMessage extends Service {

	/**
	 * Loop condition for PollThread. It starts true, and once onUnbind sets it false the loop
	 * exits at its next check, within about one second.
	 */
	private boolean running;
	private IBinder binder;
	private List<StateListener> stateListeners;
	/**
	 * The last state passed to notifyStateListeners, false until the first one. It is replayed to
	 * each newly added listener.
	 */
	private boolean lastState;
	private PollThread pollThread;
	private final int wifiPollIntervalMs;
	private final int mobilePollIntervalMs;

	/**
	 * Sets the fixed polling periods: 10 000 ms on Wi-Fi and 30 000 ms on mobile data.
	 */
	public ServiceMessage() {
		super();
		running = true;
		wifiPollIntervalMs = 10 * 1000;
		mobilePollIntervalMs = 30 * 1000;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The list exists only between onCreate and onDestroy, so adding, removing or notifying
		// listeners depends on the service being created.
		stateListeners = new ArrayList<StateListener>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// One binder is reused for every bind until the last client unbinds.
		if (binder == null) {
			binder = new LocalBinder();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the poll loop, and dropping the binder makes the next onBind create a new
		// LocalBinder.
		running = false;
		binder = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this the list is null, so any later add, remove or notify call throws
		// NullPointerException.
		stateListeners.clear();
		stateListeners = null;
	}

	/**
	 * 添加状态改变的监听
	 * 
	 * @param listener
	 */
	public void addStateListener(StateListener listener) {
		boolean isHaveExisted = false;
		// Compares by identity, so the same instance is never added twice, while a different
		// instance that is equal is still added.
		for (StateListener l : stateListeners) {
			if (listener == l) {
				isHaveExisted = true;
				break;
			}
		}
		if (!isHaveExisted) {
			this.stateListeners.add(listener);
			// The new listener gets the current state at once, for example false if no poll has
			// reported yet.
			listener.onStateChanged(lastState);
		}
	}

	/**
	 * 删除状态改变的监听
	 * 
	 * @param listener
	 */
	public void removeStateListener(StateListener listener) {
		// Removal uses equals, and a listener that was never added is simply ignored.
		stateListeners.remove(listener);
	}

	/**
	 * 开始检测消息轮询
	 */
	public void startPolling() {
		// Only the first call creates and starts a thread, and later calls start nothing while the
		// reference is set.
		if (pollThread == null) {
			pollThread = new PollThread();
			pollThread.start();
		}
	}

	private class PollThread extends Thread {
		private int elapsedMs;

		@Override
		public void run() {
			try {
				while (running) {
					sleep(1000);
					// elapsedMs keeps growing while there is no network. For example, 40 s offline
					// followed by Wi-Fi gives 41 000 ≥ 10 000, so a check runs on the very next
					// tick.
					elapsedMs += 1000;
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						if (NetworkUtils.isWifi(getApplicationContext())) {// wifi
							// On Wi-Fi a check fires once at least 10 ticks have passed, and the
							// counter then restarts from 0.
							if (elapsedMs >= wifiPollIntervalMs) {
								checkNewMessage();
								elapsedMs = 0;
							}
						} else {// mobile
							// If the network switches from Wi-Fi to mobile at elapsed 5 000, the
							// next check waits until the counter reaches 30 000.
							if (elapsedMs >= mobilePollIntervalMs) {
								checkNewMessage();
								elapsedMs = 0;
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt during sleep ends the loop, and with it this thread.
				e.printStackTrace();
			}
		}
	}

	private void checkNewMessage() {
		// When no user is logged in, no request is sent, yet the caller still resets the counter,
		// so the next attempt waits a full interval.
		if (SystemManager.getInstance().getSystem(UserSession.class).isLogin()) {
			JsonObject params = new JsonObject();
			params.addProperty("user_id", SystemManager.getInstance().getSystem(UserSession.class).userData.user_id);
			// The request names the "User" module and the "newMessage" action, and its only
			// parameter is the user_id.
			String request = AppUtils.buildRequest("User", "newMessage", params);
			// Passes the request with the tag "checkNewMessageApi", and gives the callback this
			// service so the result can reach it.
			SystemManager.getInstance().getSystem(HttpSystem.class)
					.sendRequest(getApplicationContext(), request, "checkNewMessageApi", false, false,
							new NewMessageCallback(this));
		}
	}

	/**
	 * 通知状态监听
	 * 
	 * @param state
	 */
	void notifyStateListeners(boolean state) {
		// The state is stored before the loop so that listeners added later receive the same
		// value.
		lastState = state;
		// The loop walks the live list, so a listener that adds or removes listeners inside
		// onStateChanged would make the loop throw ConcurrentModificationException.
		for (StateListener listener : stateListeners) {
			listener.onStateChanged(state);
		}
	}

	/**
	 * 绑定服务用的Binder
	 * 
	 */
	public class LocalBinder extends Binder {
		/**
		 * Bound clients cast the returned IBinder to LocalBinder and call this to reach the
		 * service instance directly in the same process.
		 */
		public ServiceMessage getService() {
			return ServiceMessage.this;
		}
	}

	/**
	 * 信息栏监听
	 * 
	 * true:新的消息 false:无新消息
	 * 
	 */
	public interface StateListener {
		public void onStateChanged(boolean which);
	}

}
