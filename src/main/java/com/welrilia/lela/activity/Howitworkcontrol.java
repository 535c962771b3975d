/*
 * Shows the how-it-works screen, whose Start button either opens Home at once or first downloads
 * data when BasicService's shared isAlreadycode flag is set. In that case the language list and
 * the category list are requested side by side. Both requests share the isDoneOne flag and the
 * progress dialog. Each success calls onDownloaded, and only the second success clears
 * isAlreadycode and opens Home. A failure closes the dialog and shows a toast, leaving the user on
 * this screen to press Start again.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrilia.lela.model.Language;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ssoft.translator.lela.R;

/**
 * Explains how the service works; Start opens Home. After Alreadycode, which downloads neither
 * list, the languages and categories are downloaded first, as Confirmscreen does.
 */
public class Howitworkcontrol extends Activity {
	Button btn_start;
	ProgressDialog progress;
	/**
	 * The first successful download sets this so the second one knows both are done. downloadData
	 * resets it, so a retry after a failure counts both downloads again.
	 */
	boolean isDoneOne = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howitworkcontrol);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BasicService.getInstance().isAlreadycode) {
					progress = ProgressDialog.show(Howitworkcontrol.this, "", "Downloading...", true);
					downloadData();
				} else {
					gotoMain();
				}
			}
		});
	}

	void downloadData() {
		isDoneOne = false;
		// The list is replaced rather than appended to, so a retry does not repeat languages that
		// an earlier attempt already added.
		BasicService.SupportLanguages = new ArrayList<Language>();
		RestApiService.getListLanguage(new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				try {
					// Expects an object whose info array holds LangId, as a value that parses as
					// an int, and LangName. A missing key or a non-numeric id lands in the catch
					// and is reported as a download error.
					JSONArray info = new JSONObject(response).getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						JSONObject con = info.getJSONObject(i);
						BasicService.SupportLanguages.add(new Language(Integer.parseInt(con.getString("LangId")), con.getString("LangName")));
					}
					onDownloaded();
				} catch (Exception e) {
					onDownloadFail(getResources().getString(R.string.download_error));
				}
			}

			@Override
			public void onFail(Boolean success, String error) {
				onDownloadFail(getResources().getString(R.string.missconnect));
			}
		});
		RestApiService.getListCategory(new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				// The category reply body is not read here. A success only counts as one of the
				// two downloads.
				onDownloaded();
			}

			@Override
			public void onFail(Boolean success, String error) {
				onDownloadFail(getResources().getString(R.string.download_error));
			}
		});
	}

	// The second of the two downloads to succeed opens Home
	void onDownloaded() {
		// With both calls succeeding, the first success finds the flag false and only sets it. The
		// second finds it true, dismisses the dialog and opens Home.
		if (isDoneOne) {
			progress.dismiss();
			// Cleared so that a later pass through this screen skips the download while the
			// BasicService singleton stays in memory.
			BasicService.getInstance().isAlreadycode = false;
			gotoMain();
		}
		isDoneOne = true;
	}

	void onDownloadFail(String message) {
		progress.dismiss();
		Utils.showMessage(this, message);
	}

	void gotoMain() {
		startActivity(new Intent(this, Home.class));
		finish();
	}
}
