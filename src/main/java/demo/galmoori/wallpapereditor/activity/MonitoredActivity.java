package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that tells its registered LifeCycleListeners when it is created, started, stopped and
 * destroyed (used by Utils.startBackgroundJob to close its progress dialog with the activity).
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity);

		public void onActivityDestroyed(MonitoredActivity activity);

		public void onActivityStarted(MonitoredActivity activity);

		public void onActivityStopped(MonitoredActivity activity);
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	// Listeners may remove themselves while being told, so each call walks a copy.
	private ArrayList<LifeCycleListener> listeners() {
		return new ArrayList<LifeCycleListener>(mListeners);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityCreated(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityStopped(this);
		}
	}
}
