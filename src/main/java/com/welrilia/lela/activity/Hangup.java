/*
 * In-call screen that shows the translator's name and a running chronometer for the call held in
 * SipService.getInstance().currentCall. It offers speaker, pause/resume and hang-up buttons. It
 * registers itself with Home's instance as a SipService callback, and it also adds its own
 * listener to the Linphone core that turns call states into UI changes. End, error and released
 * states lead to onTernimalCall, while pause and resume states re-sync isPaused and the pause
 * icon. onTernimalCall opens Payment once with the extinter and intername extras, sets the calling
 * status to WAITING, and finishes. The core listener is removed in onDestroy.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.SipService;
import com.welrilia.lela.utils.Utils;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

import ssoft.translator.lela.R;

public class Hangup extends Activity implements SipService.OnLinPhoneCallBack {
	Button btn_speaker, btn_pause, btn_hangup;
	LinphoneCoreListenerBase mListener;
	Chronometer timercount;
	String translatorName;
	String ccv2;
	String extinter;
	/**
	 * justOneTime makes onTernimalCall act only once, since CallEnd, Error and CallReleased can
	 * each arrive for the same call; istoggleSpeaker starting false means the call starts on the
	 * receiver.
	 */
	boolean istoggleSpeaker = false, isPaused = false, justOneTime = false;
	TextView name, timecall;
	/**
	 * Captured once in onCreate, and pause/resume act on this reference rather than on the call
	 * passed to the listener.
	 */
	LinphoneCall call;
	/**
	 * True during the 5-second window after the no-connection toast, so repeated taps do not stack
	 * toasts.
	 */
	boolean showmes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hangup);

		translatorName = getIntent().getStringExtra("intername");
		extinter = getIntent().getStringExtra("extinter");
		Home.GetInstace().RegisterLinPhoneCallBack(this);

		timercount = (Chronometer) findViewById(R.id.timecount);
		btn_hangup = (Button) findViewById(R.id.btn_hangup);
		btn_speaker = (Button) findViewById(R.id.btn_speaker);
		btn_pause = (Button) findViewById(R.id.btn_pause);
		name = (TextView) findViewById(R.id.name);
		call = SipService.getInstance().currentCall;
		timercount.start();
		initData();
		initProxyEvent();
		initControlEvent();
		// Applies the initial false state, so audio is routed to the receiver and the icon shows
		// the default speaker image.
		toggleSpeaker(istoggleSpeaker);
	}

	private void initData() {
		name.setText(translatorName);
	}

	/**
	 * Both branches set the routing, the core's speaker flag and the icon from the same value, so
	 * all three stay in step with istoggleSpeaker.
	 */
	private void toggleSpeaker(boolean isSpeakerEnabled) {
		if (isSpeakerEnabled) {
			LinphoneManager.getInstance().routeAudioToSpeaker();
			LinphoneManager.getLc().enableSpeaker(isSpeakerEnabled);
			btn_speaker.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.speaker_selected),
					null, null);

		} else {
			LinphoneManager.getInstance().routeAudioToReceiver();
			LinphoneManager.getLc().enableSpeaker(isSpeakerEnabled);
			btn_speaker.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.speaker_default),
					null, null);
		}

	}

	/**
	 * The icon shows what the next tap will do: play while paused and pause while running. The
	 * core listener later sets the same icons from the reported state.
	 */
	private void Pause_Resume(boolean isPause) {
		if (isPause) {
			LinphoneManager.getLc().pauseCall(call);
			btn_pause.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.play_small_default),
					null, null);

		} else {
			LinphoneManager.getLc().resumeCall(call);

			btn_pause.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pause_small_default),
					null, null);
		}

	}

	private void initControlEvent() {
		btn_speaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click flips istoggleSpeaker first and then applies it, so the field always
				// matches the last request.
				if (istoggleSpeaker == false) {
					istoggleSpeaker = true;

					toggleSpeaker(istoggleSpeaker);
				} else {
					istoggleSpeaker = false;
					toggleSpeaker(istoggleSpeaker);
				}
			}
		});
		btn_hangup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call is ended only when a network is reported. Otherwise, offline taps at
				// 0s, 2s and 6s toast at 0s and 6s, because the flag resets at 5s.
				if (Utils.isInternetAvailable(Hangup.this)) {
					LinphoneManager.getInstance().terminateCall();

				} else {
					if (!showmes) {
						Utils.showMessage(Hangup.this, getResources().getString(
								R.string.missconnect));
						showmes = true;
						// Only the tap that shows the toast queues the reset, so the window is
						// counted from the toast.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								showmes = false;
							}
						}, 5000);
					}
				}

			}
		});
		btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips isPaused first and then applies it, the same way the speaker button works.
				if (isPaused == false) {
					isPaused = true;
					Pause_Resume(isPaused);
				} else {
					isPaused = false;
					Pause_Resume(isPaused);
				}

			}
		});

	}

	@Override
	public void onOutgoing(LinphoneCall mCall) {

	}

	@Override
	public void onIncoming(LinphoneCall mCall) {

	}

	@Override
	public void onConnected(LinphoneCall mCall) {

	}

	private void initProxyEvent() {
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr,
					LinphoneChatMessage message) {

			}

			@Override
			public void registrationState(LinphoneCore lc,
					LinphoneProxyConfig proxy,
					LinphoneCore.RegistrationState state, String smessage) {
				if (LinphoneService.isReady()) {
					if (lc.getProxyConfigList() == null) {

					}
					if (lc.getDefaultProxyConfig() != null
							&& lc.getDefaultProxyConfig().equals(proxy)
							|| lc.getDefaultProxyConfig() != null) {

					}
				}

			}

			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
					LinphoneCall.State state, String message) {

				if (state == LinphoneCall.State.IncomingReceived
						|| state == LinphoneCall.State.OutgoingInit
						|| state == LinphoneCall.State.OutgoingProgress) {

				} else if (state == LinphoneCall.State.Connected) {

				}

				else if (state == LinphoneCall.State.CallEnd
						|| state == LinphoneCall.State.Error
						|| state == LinphoneCall.State.CallReleased) {

					// Whichever of the three end states comes first triggers the move to Payment,
					// and justOneTime drops the rest.
					onTernimalCall();

				} else if (state == LinphoneCall.State.Pausing
						|| state == LinphoneCall.State.Paused
						|| state == LinphoneCall.State.PausedByRemote) {

					// A pause from the remote side lands here too, so the next tap sends a resume
					// instead of a second pause.
					isPaused = true;
					btn_pause
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources()
											.getDrawable(
													R.drawable.play_small_default),
									null, null);
				} else if (state == LinphoneCall.State.Resuming
						|| state == LinphoneCall.State.StreamsRunning) {
					// A resume from either side, so the next tap pauses.
					isPaused = false;
					btn_pause.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.pause_small_default),
							null, null);
				}
			}

		};
		// If the manager is already gone, no listener is added, and this screen then gets no
		// call-state updates from the core.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.addListener(mListener);
	}

	@Override
	protected void onDestroy() {
		// The core outlives this screen: take its listener off, or the core keeps calling it.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.removeListener(mListener);
		super.onDestroy();
	}

	@Override
	public void onTernimalCall() {
		if (!justOneTime) {
			justOneTime = true;
			Intent pay = new Intent(Hangup.this, Payment.class);
			pay.putExtra("extinter", extinter);
			pay.putExtra("intername", translatorName);
			startActivity(pay);
			// Returns the shared calling status to WAITING when the call ends.
			BasicService.calling_status = BasicService.CALLING_STATUS.WAITING;
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		// Back does not leave the screen; it ends the call, and the screen then leaves through the
		// call-end path.
		LinphoneManager.getInstance().terminateCall();
	}
}
