/*
 * Shows an incoming door call for the device named in the launching intent's "msg" push record: it
 * rings, counts down, and lets the user answer or hang up. onCreate loads the device, builds the
 * views, gives a DoorPlayController call mode and the play window, starts a one-second Timer plus
 * the ring tone, and then either reconnects or marks the stream ready. Answering forwards the
 * intent's extras to DoorActivity; hanging up, a closed-channel event or the timeout finishes the
 * screen. hangUp, answerCall, onDestroy and onNewIntent each null or cancel the ring player and
 * timer before tearing them down, so a later path skips what was already released.
 */
package com.mm.android.direct.gdmsspad.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.door.eventmassage.EventMessageStore;
import com.mm.android.direct.gdmsspad.door.eventmassage.PushMessage;
import com.mm.android.direct.gdmsspad.utility.RingPlayer;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.common.baseClass.BaseActivity;
import com.mm.common.baseClass.MessageEvent;
import com.mm.logic.utility.PreferenceUtils;
import com.mm.uc.PlayWindow;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorCallActivity extends BaseActivity implements View.OnClickListener {

    private DoorPlayController playController;
    private RingPlayer ringPlayer;
    private int deviceId;
    private ModuleDeviceInfo device;
    private int elapsedTime = 0;
    private boolean started = true;
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout playWindowParent;
    private PlayWindow playWindow;

    /**
     * Built on the main thread with the activity, so it handles message 0 there, and CallTimerTask
     * posts to it instead of calling finish from the Timer thread. Cancelling stops the repeated
     * messages that keep arriving once the count has passed 30.
     */
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (timer != null) {
                        timer.cancel();
                        finish();
                    }
            }
        }
    };

    /**
     * The device comes from the "msg" extra parsed by EventMessageStore. getDevice may return null
     * for an unknown ID; onCreate and onNewIntent then close the screen.
     */
    private void loadDevice() {
        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        PushMessage messageRecord = EventMessageStore.getInstance().parseRecord(msg);
        deviceId = messageRecord.deviceId;
        device = (ModuleDeviceInfo) DeviceManager.getInstance().getDevice(deviceId);
        // A fresh RingPlayer is built on every load, so onNewIntent releases the previous one
        // before calling this. Sound slot 0 is the one that playTone and release(0) use later.
        ringPlayer = new RingPlayer(this);
        ringPlayer.loadSound(0, R.raw.c);
    }

    private void initUi() {
        initCallViews();
        initPlayWindow();
    }

    private void initCallViews() {
        View title = findViewById(R.id.title);
        ImageView titleLeft = (ImageView) title.findViewById(R.id.title_left_image);
        ImageView titleRight = (ImageView) title.findViewById(R.id.title_right_image);

        titleLeft.setVisibility(View.GONE);
        titleRight.setVisibility(View.GONE);

        ImageView answer = (ImageView) findViewById(R.id.answer);
        ImageView hangUp = (ImageView) findViewById(R.id.hang_up);
        answer.setOnClickListener(this);
        hangUp.setOnClickListener(this);

        TextView deviceName = (TextView) findViewById(R.id.device_title);
        TextView titleDeviceName = (TextView) title.findViewById(R.id.title_center);
        // device must be non-null here; onCreate and onNewIntent call this only after their null
        // check.
        titleDeviceName.setText(device.getDeviceName());
        deviceName.setText(device.getDeviceName());
    }

    private void initPlayWindow() {
        playWindowParent = (RelativeLayout) findViewById(R.id.playwindow_parent);
        playWindow = (PlayWindow) findViewById(R.id.playwindow);

        // 初始化playWindow
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(playController);
        playWindow.setPlayerEventListener(playController);
    }

    private void startCallTimer() {
        timer = new Timer();
        timerTask = new CallTimerTask();
        // The first tick runs at once (delay 0), then every 1000 ms, on the Timer's own thread.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);

        // The tone starts 200 ms later through the main handler; the null check covers a hang-up
        // or answer that cleared ringPlayer in between.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ringPlayer != null) {
                    ringPlayer.playTone(0, 14);
                }
            }
        }, 200);
    }

    private void startPlayback() {
        // A connect state of 0 takes the reconnect path, which starts a fresh stream; any other
        // state only hides the waiting overlays of window 0.
        if (device.getConnectState() == 0) {
            reconnectDevice(deviceId);
        } else {
            playController.showStreamReady(0);
        }
    }

    private void hangUp() {
        if (ringPlayer != null) {
            // Copying to a local and nulling the field first makes a second hangUp, or onDestroy,
            // skip the release, while the release itself runs off the UI thread.
            final RingPlayer player = ringPlayer;
            ringPlayer = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release(0);
                }
            }).start();
        }
        // finish happens only when a timer exists; cancelling also stops CallTimerTask from
        // posting the timeout message after the screen closes.
        if (timer != null) {
            timer.cancel();
            elapsedTime = 0;
            finish();
        }
    }

    private void answerCall() {
        if (ringPlayer != null) {
            final RingPlayer player = ringPlayer;
            ringPlayer = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release(0);
                }
            }).start();
        }
        // Copies every original extra, including the "msg" record, adds source 11, and with
        // CLEAR_TOP reuses a DoorActivity already in the task, clearing screens above it, rather
        // than stacking another.
        Intent intent = new Intent();
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("source", 11);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, DoorActivity.class);
        startActivity(intent);
        finish();
    }

    // Closes the call screen once it has rung for more than 30 seconds
    private class CallTimerTask extends TimerTask {
        @Override
        public void run() {
            // Worked count: ticks at 0 s through 30 s raise elapsedTime from 0 to 31, so the tick
            // at 31 s is the first to send the message; later ticks keep sending it until the
            // handler cancels the timer.
            if (elapsedTime > 30) {
                Message message = handler.obtainMessage(0);
                handler.sendMessage(message);
            } else {
                elapsedTime++;
            }
        }
    }

    public void reconnectDevice(int id) {
        if (id != -1) {
            // Every login in DeviceLoginManager is stopped and released before playing; an unknown
            // device ID still drops those logins but starts no stream.
            DeviceLoginManager.getInstance().stopAll();
            DeviceLoginManager.getInstance().release();
            ModuleDeviceInfo moduleDeviceInfo = (ModuleDeviceInfo) DeviceManager.getInstance().getDevice(id);
            if (moduleDeviceInfo != null) {
                // Stream type 3 is the same value PlayHandler uses when it retries in call mode.
                playController.play(id, 3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hang_up:
                hangUp();
                break;
            case R.id.answer:
                answerCall();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);
        loadDevice();
        // An unknown device ID ends the screen before views, timer or controller exist, so
        // onDestroy finds no timer or controller and only releases the ring player that loadDevice
        // created.
        if (device == null) {
            finish();
            return;
        }
        initUi();
        playController = new DoorPlayController();
        playController.setPlayWindow(playWindow);
        // setCallMode writes static fields, so the mode and device ID apply to every
        // DoorPlayController, not only this one.
        playController.setCallMode(true, deviceId);
        startCallTimer();
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            elapsedTime = 0;
        }
        if (ringPlayer != null) {
            final RingPlayer player = ringPlayer;
            ringPlayer = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release(0);
                }
            }).start();
        }
        // The camera in window 0 is removed before the controller detaches its window listener.
        if (playController != null) {
            playWindow.removeCamera(0);
            playController.release();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        String mMessage = event.getmMessage();
        Log.i("nxw_type", "receiver uid:" + mMessage);
        // The event message is the channel uid used as the map key; the stored Boolean is unboxed,
        // and false hangs up the call.
        boolean opened = (Boolean) MyApplication.getInstance().getChannelStates().get(mMessage);
        if (!opened) {
            Log.i("nxw_type", "receiver uid and close");
            hangUp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A cancelled java.util.Timer cannot take new tasks, so startCallTimer below builds a new
        // one while elapsedTime restarts at 0.
        if (timer != null) {
            timer.cancel();
            elapsedTime = 0;
        }
        if (ringPlayer != null) {
            // Released synchronously here, unlike the other paths, before loadDevice replaces
            // ringPlayer.
            ringPlayer.release(0);
            ringPlayer = null;
        }
        setIntent(intent);
        loadDevice();
        if (device == null) {
            finish();
        } else {
            startCallTimer();
            playController.setCallMode(true, deviceId);
            initCallViews();
            // Unlike onCreate, a new call always reconnects, whatever the device's connect state.
            reconnectDevice(deviceId);
        }
    }

    @Override
    protected void onResume() {
        // Records "DOOR" as the in-memory position each time the screen comes to the front.
        PreferenceUtils.saveInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }
}
