/*
 * Shows the current user's display name and email, and lets the user edit the name, open the
 * credit card or password screens, or open the menu. A name change goes through
 * RestApiService.changeInfo while a spinner is shown. Its callback updates currentUser in
 * BasicService, refreshes the Home menu and dismisses the spinner. Tapping the avatar only shows a
 * message. captureCameraImage and onActivityResult share request code 1111 for a gallery pick and
 * put the chosen picture in the avatar.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.CircleImageView;
import com.welrilia.lela.utils.Utils;

import java.io.ByteArrayOutputStream;

import ssoft.translator.lela.R;

public final class UserSettingFragment extends Fragment{

	ImageButton menu;
	Button updateCredit;
	Button changepass;
	Button updateInfo;
	EditText name;
	TextView email;
	ProgressDialog progress;
	View rootView;
	Context context;
	CircleImageView imgUser;
	BasicService service;
	/**
	 * Holds the name read at click time, so the success callback stores the same text that was
	 * sent.
	 */
	String displayname;
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * -1 is the value of Activity.RESULT_OK, which onActivityResult compares against.
	 */
	private static int RESULT_OK = -1;
	Uri imageToUploadUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_setting, container, false);
		service = BasicService.getInstance();
		menu = (ImageButton)rootView.findViewById(R.id.menuButton_setting);
		imgUser = (CircleImageView)rootView.findViewById(R.id.userAvatar);
		name = (EditText)rootView.findViewById(R.id.userdisplayname);
		email = (TextView)rootView.findViewById(R.id.useremail);
		updateCredit = (Button)rootView.findViewById(R.id.updatecredit);
		changepass = (Button)rootView.findViewById(R.id.btn_change_password);
		updateInfo = (Button)rootView.findViewById(R.id.btn_update);

		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.userinfolayout);
		Utils.setupUI(linearLayout, getActivity());

		// initData reads service.currentUser directly, so a signed-in user has to be set before
		// this view is created.
		initData();
		configControlEvent();
		// progress is created after the listeners are wired; the update listener uses it only on a
		// click, and by then it exists.
		initProgressDownload();
		return rootView;
	}

	void initData(){
		UserInfo u = service.currentUser;
		name.setText(u.displayName);
		email.setText(u.userEmail);
	}

	void initProgressDownload(){
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Waiting");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}
	private void captureCameraImage(){
		Intent chooserIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 1111 is the request code that onActivityResult checks; RESULT_LOAD_IMAGE is not used for
		// it.
		startActivityForResult(chooserIntent, 1111);
	}
	void configControlEvent(){
		imgUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showMessage(getActivity(),"This feature is not implemented yet");
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Home.GetInstace().showMenu();
			}
		});
		updateCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openCreditUpdate();
			}
		});
		changepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				openChangePass();
			}
		});
		updateInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show() runs after the request has started, and the callbacks dismiss the dialog
				// on success or failure.
				updateInfo();
				progress.show();
			}
		});
	}

	/**
	 * Returns a new bitmap decoded from src after compressing it in the given format and quality,
	 * so it carries whatever that compression loses, as with JPEG at low quality.
	 */
	public static Bitmap codec(Bitmap src, Bitmap.CompressFormat format,
							   int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);

		byte[] array = os.toByteArray();
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick for request 1111 that returns data is handled; a cancelled pick
		// leaves the avatar unchanged.
		if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The image URI is resolved to a file path through the MediaStore DATA column, and the
			// file at that path is decoded into the avatar.
			Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			imgUser.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			cursor.close();
		}


	}
	void openCreditUpdate(){
		Home.GetInstace().onViewCreditCard();
	}
	void openChangePass(){
		Home.GetInstace().onViewChangePass();
	}
	void updateInfo(){
		UserInfo u = service.currentUser;
		displayname = name.getText().toString();
		RestApiService.changeInfo(u, displayname, "", new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				// currentUser changes only after the server accepts the new name, and refreshMenu
				// then shows it in the Home menu.
				service.currentUser.displayName = displayname;
				Home.GetInstace().refreshMenu();
				progress.dismiss();
				Toast.makeText(getActivity(), "Change Info Success", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(Boolean success, String error) {
				progress.dismiss();
				Toast.makeText(getActivity(), error , Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( event.getAction() == KeyEvent.ACTION_UP &&
						keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Only Back leaves the name field; other keys leave it editable.
					name.setFocusable(false);
					// The check below can call onViewHome a second time if the name field still
					// reports focusability, focus, a visible cursor or hover.
					Home.GetInstace().onViewHome();
					if(name.isFocusable() || name.isCursorVisible() || name.isFocusableInTouchMode() || name.isHovered() || name.isFocused()){
						Home.GetInstace().onViewHome();
					}

					// Returning true consumes Back; other keys return false and reach the default
					// handling.
					return true;
				}
				return false;
			}
		} );
	}

}
