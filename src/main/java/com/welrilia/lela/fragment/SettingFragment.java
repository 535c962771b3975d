/*
 * Lets the user change the server address. The update button compares the entered text with the
 * address BasicService has saved and calls onUpdate when the text differs and is not empty. A
 * normal address is saved, passed to RestApiService and SipService, and the app restarts at
 * Splashscreen. An address containing "test" is applied to RestApiService only, for the current
 * run.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.service.SipService;
import com.welrilia.lela.utils.Utils;

import ssoft.translator.lela.R;

public final class SettingFragment extends Fragment {

    BasicService basicService;
    EditText server;
    Button update;
    ImageButton menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        menu = (ImageButton) rootView.findViewById(R.id.menuButton_setting);
        server = (EditText) rootView.findViewById(R.id.server);
        update = (Button) rootView.findViewById(R.id.btn_update);
        RelativeLayout rl = (RelativeLayout)rootView.findViewById(R.id.menu_setting);
        Utils.setupUI(rl, getActivity());

        basicService = BasicService.getInstance();
        configControlEvent();
        return rootView;
    }

    void configControlEvent(){
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Home.GetInstace().showMenu();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                String cs = server.getText().toString();
                String ss = basicService.LoadServer(getActivity());
                // Empty text counts as no change, so this path never replaces the saved address
                // with an empty string.
                if (!cs.equals(ss) && !cs.equals(""))
                {
                    Utils.showMessage(getActivity(),"Changed");
                    onUpdate(cs);
                }
                else
                {
                    Utils.showMessage(getActivity(),"Nothing changed");
                }
            }
        });
    }



    void onUpdate(String ip){
        // An address containing "test" is applied in memory to RestApiService only; nothing is
        // saved and SipService keeps its current server.
        if(!ip.contains("test")) {
            BasicService.getInstance().SaveServer(ip, getActivity());
            RestApiService.SetServer(ip);
            SipService.getInstance().SetServer(ip);
            BasicService.getInstance().SaveAcc("", "", getActivity());

            // The stored address and both services are updated before Home finishes, so the new
            // Splashscreen starts with the new address.
            Intent splashScreen = new Intent(getActivity(), Splashscreen.class);
            startActivity(splashScreen);
            Home.GetInstace().finish();
        }
        else{
            RestApiService.SetServer(ip);
        }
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
                // Back, on key up, leaves settings for the home view and is consumed; other keys
                // return false.
                if( event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Home.GetInstace().onViewHome();
                    return true;
                }
                return false;
            }
        } );
    }
}
