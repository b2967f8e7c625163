package com.mm.uc;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.StandInDevice;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the player component's player: plays one camera of a PlayWindow cell (live or playback stream of a
 * stand-in device, or a file it recorded) and records it locally. All its work runs on the player thread.
 */
final class Player {
	static final String RECORD_HEADER = "STANDIN-RECORD 1";
	final PlayWindow owner;
	final int win, id;
	Camera camera;
	/** 0 playing, 1 stopped or finished, 2 paused, 3 opening, 4 failed, -1 idle. */
	volatile int status = -1;
	volatile boolean played, audio, stepping;
	volatile String[] frame;
	volatile String ptz, recordFile;
	final AtomicLong playHandle = new AtomicLong();
	volatile float speed = 1, scale = 1, panX, panY;
	volatile double position;
	private Writer recorder;
	private long login, lastTick;
	private String deviceId;
	private List<NET_RECORDFILE_INFO> records;
	private final List<String[]> fileFrames = new ArrayList<String[]>();

	Player(PlayWindow owner, int win, int id, Camera camera) {
		this.owner = owner;
		this.win = win;
		this.id = id;
		this.camera = camera;
	}

	/** Opens the camera; 1 or an error code. */
	int open() {
		close();
		status = 3;
		played = false;
		stepping = false;
		speed = 1;
		int r;
		try {
			r = connect();
		} catch (Exception e) {
			r = -1;
		}
		if (r != 1) {
			close();
			status = 4;
			return r;
		}
		status = 0;
		lastTick = System.currentTimeMillis();
		render();
		return 1;
	}

	private int connect() throws Exception {
		if (camera instanceof DirectBaseCamera) {
			DirectBaseCamera c = (DirectBaseCamera) camera;
			LoginParam lp = c.loginParam;
			LoginHandle h = LoginManager.instance().login(lp.deviceID, lp.address, lp.port, lp.userName, lp.password);
			owner.cell(win).setTag(lp.deviceID + "&&" + c.channel + "&&" + h.dvrType);
			if (h.handle == 0) {
				return h.errorCode;
			}
			login = h.handle;
			deviceId = lp.deviceID;
			int r = StandInDevice.openStream(login, c.channel, c instanceof DirectPBCamera, playHandle);
			if (r != 1) {
				return r;
			}
			position = System.currentTimeMillis() / 1000.0;
			if (c instanceof DirectPBCamera) {
				DirectPBCamera b = (DirectPBCamera) c;
				records = new ArrayList<NET_RECORDFILE_INFO>();
				for (NET_RECORDFILE_INFO f : StandInDevice.records(login, c.channel, b.beginTime, b.endTime)) {
					if (b.recordType == 0 || f.nRecordFileType == b.recordType - 1) {
						records.add(f);
					}
				}
				if (records.isEmpty()) {
					return -2147483624;
				}
				position = Math.max(b.beginTime, StandInDevice.seconds(records.get(0).starttime));
			}
			return 1;
		} else if (camera instanceof FileCamera) {
			fileFrames.clear();
			BufferedReader in = new BufferedReader(new FileReader(((FileCamera) camera).getFilePath()));
			boolean good = RECORD_HEADER.equals(in.readLine());
			for (String line = in.readLine(); good && line != null; line = in.readLine()) {
				fileFrames.add(line.split("\t", -1));
			}
			in.close();
			if (!good || fileFrames.isEmpty()) {
				IPlayerEventListener l = owner.eventListener;
				if (l != null) {
					l.onBadFile(id);
				}
				return -1;
			}
			position = fileTime(0);
			IPlayerEventListener l = owner.eventListener;
			if (l != null) {
				l.onFileTime(id, new Time(fileTime(0)), new Time(fileTime(fileFrames.size() - 1)));
			}
			return 1;
		}
		return -1;
	}

	private long fileTime(int i) {
		return Long.parseLong(fileFrames.get(i)[0]);
	}

	/** Ends the stream and its login; a running recording ends with onRecordStop. */
	void close() {
		endRecording(true);
		StandInDevice.closeStream(playHandle.getAndSet(0));
		if (login != 0) {
			login = 0;
			LoginManager.instance().release(deviceId);
		}
		if (status == 0 || status == 2 || status == 3) {
			status = 1;
		}
	}

	/** Moves on by the time passed (times the speed); at the end of a playback or file it finishes. */
	void tick(long now) {
		double dt = (now - lastTick) / 1000.0 * speed;
		lastTick = now;
		if (status != 0 || stepping) {
			return;
		}
		if (!advance(dt)) {
			return;
		}
		render();
		IPlayerEventListener l = owner.eventListener;
		if (l != null) {
			l.onPlayerTime(id, new Time((long) position));
		}
	}

	boolean advance(double dt) {
		if (camera instanceof DirectPBCamera) {
			moveTo(position + dt);
		} else if (camera instanceof FileCamera) {
			position += dt;
		} else {
			position = System.currentTimeMillis() / 1000.0;
		}
		boolean end = camera instanceof DirectPBCamera ? position >= ((DirectPBCamera) camera).endTime || Double.isNaN(position)
				: camera instanceof FileCamera && position > fileTime(fileFrames.size() - 1);
		if (end) {
			close();
			IPlayerEventListener l = owner.eventListener;
			if (l != null) {
				l.onPlayFinished(id);
			}
		}
		return !end;
	}

	/** Goes to a time of a playback: inside a record, or the start of the next one (NaN after the last). */
	private void moveTo(double t) {
		for (NET_RECORDFILE_INFO f : records) {
			long start = StandInDevice.seconds(f.starttime), end = StandInDevice.seconds(f.endtime);
			if (t < end) {
				position = Math.max(t, start);
				return;
			}
		}
		position = Double.NaN;
	}

	int seek(long seconds) {
		if ((status != 0 && status != 2) || !(camera instanceof DirectPBCamera || camera instanceof FileCamera)) {
			return -1;
		}
		if (camera instanceof DirectPBCamera) {
			moveTo(seconds);
		} else {
			position = Math.max(fileTime(0), Math.min(seconds, fileTime(fileFrames.size() - 1)));
		}
		if (advance(0)) {
			render();
		}
		return 1;
	}

	int pause(boolean pause) {
		if (status != (pause ? 0 : 2)) {
			return -1;
		}
		status = pause ? 2 : 0;
		lastTick = System.currentTimeMillis();
		return 1;
	}

	void continuous() {
		stepping = false;
		lastTick = System.currentTimeMillis();
	}

	void nextFrame() {
		if (status == 0 || status == 2) {
			stepping = true;
			if (advance(0.04)) {
				render();
				IPlayerEventListener l = owner.eventListener;
				if (l != null) {
					l.onPlayerTime(id, new Time((long) position));
				}
			}
		}
	}

	private void render() {
		if (camera instanceof FileCamera) {
			int i = 0;
			while (i + 1 < fileFrames.size() && fileTime(i + 1) <= position) {
				i++;
			}
			String[] f = fileFrames.get(i);
			frame = java.util.Arrays.copyOfRange(f, 1, f.length);
		} else {
			DirectBaseCamera c = (DirectBaseCamera) camera;
			frame = StandInDevice.frame(login, c.channel, (long) position, c instanceof DirectPBCamera
					? "PLAYBACK" + (speed != 1 ? " x" + speed : "") : "LIVE stream " + c.streamType);
		}
		if (recorder != null) {
			try {
				StringBuilder line = new StringBuilder().append((long) position);
				for (String s : frame) {
					line.append('\t').append(s);
				}
				recorder.write(line.append('\n').toString());
				recorder.flush();
			} catch (Exception e) {
				endRecording(true);
			}
		}
		owner.cell(win).postInvalidate();
	}

	boolean startRecord(String path) {
		if (status != 0 && status != 2 || recorder != null) {
			return false;
		}
		try {
			java.io.File f = new java.io.File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			recorder = new FileWriter(f);
			recorder.write(RECORD_HEADER + "\n");
			recordFile = path;
			render();
			return true;
		} catch (Exception e) {
			recorder = null;
			return false;
		}
	}

	/** Closes the local recording; byItself sends onRecordStop. */
	boolean endRecording(boolean byItself) {
		if (recorder == null) {
			return false;
		}
		try {
			recorder.close();
		} catch (Exception e) {
			// the lines written so far stay
		}
		recorder = null;
		recordFile = null;
		IPlayerEventListener l = owner.eventListener;
		if (byItself && l != null) {
			l.onRecordStop(id, 0);
		}
		return true;
	}
}
