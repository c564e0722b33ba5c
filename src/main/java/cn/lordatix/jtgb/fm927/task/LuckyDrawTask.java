/*
 * Performs a lucky draw for the current user while showing a progress dialog and playing shake
 * sounds. onPreExecute shows the dialog and starts the first sound. doInBackground makes the draw
 * request, waits 1.5 seconds, swaps to the match sound, and packs the code, message and content
 * into a LuckyDrawResult. onPostExecute dismisses the dialog, calls setWip(false) and hands over
 * any result. The screen must exist when execute is called, since onPreExecute dereferences the
 * weak reference without a check.
 */
package cn.lordatix.jtgb.fm927.task;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.LuckyDrawResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.lang.ref.WeakReference;

public class LuckyDrawTask extends AsyncTask<Void, Void, LuckyDrawResult> {

	private WeakReference<FM927ShakeAct> mAct;
	private ProgressDialog progressDialog;
	/**
	 * Replaced after the first sound; the second player releases itself when playback completes.
	 */
	private MediaPlayer mediaPlayer;

	public LuckyDrawTask(FM927ShakeAct act) {
		super();
		mAct = new WeakReference<FM927ShakeAct>(act);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(mAct.get(), null, mAct
				.get().getString(R.string.prompt_yaoyiyao));
		mediaPlayer = MediaPlayer.create(mAct.get(), R.raw.shake_sound_male);
		mediaPlayer.start();
	}

	@Override
	protected LuckyDrawResult doInBackground(Void... args) {
		IWebService webSvr = (IWebService) DefaultServiceLocator
				.singleton().findService("FM927_WEB_SERVICE");
		IUserService usrSvr = (IUserService) DefaultServiceLocator
				.singleton().findService("FM927_USER_SERVICE");
		User usr = usrSvr.getCurrentUser();
		WebServiceResult<LuckyDrawResult, Object> result = webSvr
				.getLuckyDraw(usr.getUserId(), usr.getToken());

		try {
			// The pause starts after the request returns, so a draw whose request takes 0.4 s
			// finishes after about 1.9 s.
			Thread.sleep(1500);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(mAct.get(),
						R.raw.shake_match);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		}

		LuckyDrawResult output = null;
		if (result != null) {
			output = new LuckyDrawResult();
			output.setR(result.getResult());
			output.setM(result.getMessage());
			result.getContent(output);
		}
		return output;
	}

	@Override
	protected void onPostExecute(LuckyDrawResult result) {
		FM927ShakeAct act = mAct.get();
		// Dismissed before the screen check, so the dialog closes even when the screen is gone.
		progressDialog.dismiss();
		progressDialog = null;
		if (act != null) {
			// Runs whether or not the draw returned a result.
			act.setWip(false);
			if (result != null) {
				act.update(result);
			}
		}
		super.onPostExecute(result);
	}

}
