/*
 * Shows a list of notifications in a ListView. onCreateView calls autoFillData, which fills the
 * list only while it is empty and then binds a NotificationAdapter to it. The fill runs
 * synchronously: it creates twenty items, each titled with its index and stamped with the current
 * time, between setting up the progress dialog and dismissing it.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrilia.lela.adapter.NotificationAdapter;
import com.welrilia.lela.model.Notification;

import java.util.ArrayList;
import java.util.Calendar;

import ssoft.translator.lela.R;

public class NotificationFragment extends Fragment {

    private ListView notificationList;
    /**
     * Null until the first fill, which means a view recreated by the same fragment keeps the
     * earlier items.
     */
    private ArrayList<Notification> listNotification = null;
    private NotificationAdapter notificationAdapter;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        if (rootView != null) {
            notificationList = (ListView) rootView.findViewById(R.id.notificationList);

            autoFillData();
        }
        return rootView;
    }

    private void getDataFromServer() {
        listNotification = new ArrayList<>();
        // Indexes 0 to 19 give titles "Hello notification 0" through "Hello notification 19".
        for (int index = 0; index < 20; index++) {
            Notification item = new Notification();
            item.notificationTitle = "Hello notification " + String.valueOf(index);
            // Each item gets the current time as Date.toString() text.
            item.notificationDate = Calendar.getInstance().getTime().toString();
            listNotification.add(item);
        }

        dismissProgressDialog();
    }

    private void autoFillData() {
        if (listNotification == null || listNotification.size() == 0) {
            showProgressDialog();
            getDataFromServer();
        }

        notificationAdapter = new NotificationAdapter(getActivity(), getActivity().getApplicationContext(), listNotification);
        notificationList.setAdapter(notificationAdapter);
    }

    private void showProgressDialog() {
        // Created once and reused by later fills.
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
        }
        progress.setMessage("Downloading Data ");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
    }

    private void dismissProgressDialog() {
        if (progress != null) {
            progress.dismiss();
        }
    }

}
