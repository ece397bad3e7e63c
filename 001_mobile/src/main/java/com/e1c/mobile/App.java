/*
 * Loads the e1c_mobile native library and builds the content frame, then blocks in onCreate until
 * AppStartTask notifies its lock. After that it passes NFC tag intents to the single nfcTagHandler
 * and sends lifecycle and rotation events to each registered NfcActivityListener. It also answers
 * bluetoothRequest when the enable-Bluetooth result arrives, keeps the latest window insets, and
 * enqueues downloads whose completion downloadReceiver reports. The static entry points reach the
 * activity through sActivity, so onCreate must have run before them.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import compat.ReceiverCompat;
import insets.WindowInsetsHolder;

/**
 * The app's only activity: loads the native runtime, runs the start task and hands intents,
 * lifecycle events and results on to the parts that asked for them.
 */
public class App extends Activity {
    /**
     * onActivityResult answers bluetoothRequest only for this request code, so the code that
     * starts the enable request has to use the same value.
     */
    public static final int REQUEST_ENABLE_BT = 3;

    /**
     * Set in onCreate and not cleared in onDestroy; startDownload dereferences it without a null
     * check, while handleIntent checks it.
     */
    public static App sActivity;
    /** System UI visibility that restoreSystemUi puts back. */
    public static int sState;
    /**
     * A worker waits on this while it is pending; onActivityResult answers it whatever resultCode
     * the user's choice gave.
     */
    public static final BlockingRequest bluetoothRequest = new BlockingRequest();
    /**
     * Guarded by synchronizing on the list itself; startDownload registers the receiver when an id
     * makes the list size one.
     */
    public static final ArrayList<Long> pendingDownloadIds = new ArrayList<>();
    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE by startDownload.
     */
    public static final ActionBroadcastReceiver downloadReceiver = new ActionBroadcastReceiver(2);

    /**
     * The mode last returned by startWrappedActionMode.
     */
    public ActionMode actionMode;
    /**
     * Replaced by the insets listener only when a new ScreenInsets is not equal to the one held.
     */
    public ScreenInsets screenInsets = new ScreenInsets();
    /**
     * Each event loops over a copy of this list, so a listener can add or remove listeners in its
     * callback without a ConcurrentModificationException.
     */
    public final ArrayList<NfcActivityListener> activityListeners = new ArrayList<>();
    public NfcTagHandler nfcTagHandler;
    /**
     * Last seen orientation; it lets onConfigurationChanged call onRotate only when the
     * orientation really changed.
     */
    public int orientation;

    static {
        // Runs when the class loads, before any native method is called; a native call without the
        // library throws UnsatisfiedLinkError.
        System.loadLibrary("e1c_mobile");
    }

    public static native void NativeAppInit(String arg);

    public static native void NativeOnDownloadFinished(long id);

    /** Action mode callbacks that also give the content rect of a floating mode. */
    public interface IActionModeCallback2 extends ActionMode.Callback {
        void onGetContentRect(ActionMode mode, View view, Rect outRect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        orientation = getResources().getConfiguration().orientation;
        // Action modes started by child views go through startWrappedActionMode, so each one is
        // wrapped and recorded in actionMode.
        setContentView(new FrameLayout(this) {
            @Override
            public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
                return startWrappedActionMode(callback, type, originalView);
            }
        });
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            ScreenInsets newInsets = new ScreenInsets(this, new WindowInsetsHolder(insets));
            if (!newInsets.equals(screenInsets)) {
                screenInsets = newInsets;
            }
            // Returning the view's own result keeps the default inset handling.
            return view.onApplyWindowInsets(insets);
        });
        // The start task runs off the UI thread; the lock is held from before it starts until
        // wait() releases it, so its notify cannot come too early.
        Object lock = new Object();
        synchronized (lock) {
            new Thread(new AppStartTask(this, lock), "AppStartTask").start();
            try {
                // onCreate does not return until the start task calls notify on lock.
                lock.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; onCreate then goes on without the start task's
                // signal.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts an action mode through ActionModeCallbackWrapper and keeps it in actionMode. */
    public ActionMode startWrappedActionMode(ActionMode.Callback callback, int type, View originalView) {
        final ActionModeCallbackWrapper wrapper = new ActionModeCallbackWrapper(this, callback);
        ActionMode.Callback started = wrapper;
        // Only a floating mode gets a Callback2 forwarder, so the system can ask the wrapper for
        // the content rect when it places the floating toolbar.
        if (type == ActionMode.TYPE_FLOATING) {
            started = new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return wrapper.onCreateActionMode(mode, menu);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return wrapper.onPrepareActionMode(mode, menu);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return wrapper.onActionItemClicked(mode, item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    wrapper.onDestroyActionMode(mode);
                }

                @Override
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    wrapper.onGetContentRect(mode, view, outRect);
                }
            };
        }
        // Asks the decor view, an ancestor of the content frame, so the frame's
        // startActionModeForChild override is not entered again.
        ActionMode mode = ((ViewGroup) getWindow().getDecorView()).startActionModeForChild(originalView, started, type);
        actionMode = mode;
        return mode;
    }

    public void restoreSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(sState);
    }

    /** Hands an NFC tag intent, with its tag and NDEF messages, to the tag handler if one is set. */
    public static void handleIntent(Intent intent) {
        final App app = sActivity;
        // Returns without effect when there is no intent, no activity or no handler. An intent
        // without EXTRA_TAG is also ignored.
        if (intent == null || app == null || app.nfcTagHandler == null) {
            return;
        }
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            app.nfcTagHandler.handleTag(tag, intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the newest intent rather than the one that launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    public void addActivityListener(NfcActivityListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityListener(NfcActivityListener listener) {
        activityListeners.remove(listener);
    }

    public void setNfcTagHandler(NfcTagHandler handler) {
        nfcTagHandler = handler;
    }

    public void removeNfcTagHandler() {
        nfcTagHandler = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onResume();
    }

    @Override
    protected void onPause() {
        // Going down, listeners are told before super runs; going up (onStart, onResume) they are
        // told after it, so they always see the activity still active.
        for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes, such as locale, do not reach the listeners.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            for (NfcActivityListener listener : new ArrayList<>(activityListeners)) listener.onRotate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Any result, cancel included, wakes the waiting worker.
            bluetoothRequest.answer();
        }
    }

    /** Enqueues a download; the receiver is registered for the first pending one. */
    public static long startDownload(String url, String title) {
        // Uses sActivity, so it needs onCreate to have run.
        final DownloadManager manager = (DownloadManager) sActivity.getSystemService(DOWNLOAD_SERVICE);
        final long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(title));
        synchronized (pendingDownloadIds) {
            pendingDownloadIds.add(id);
            // The receiver is registered only on the first pending id. For example, enqueuing ids
            // 7 and then 8 gives sizes 1 and 2, so only 7's call registers it.
            if (pendingDownloadIds.size() == 1) {
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // From API 33 registration goes through ReceiverCompat instead of
                // registerReceiver.
                if (Build.VERSION.SDK_INT >= 33) ReceiverCompat.registerReceiver(sActivity, downloadReceiver, filter);
                else sActivity.registerReceiver(downloadReceiver, filter);
            }
        }
        return id;
    }

    public static void onDownloadFinished(long id) {
        // Passes the finished download's id to the native runtime.
        NativeOnDownloadFinished(id);
    }
}
