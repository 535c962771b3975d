/*
 * Lists promotions in a ListView through PromotionAdapter. The list is filled locally with twenty
 * generated items, each titled with its index and dated with the time it was made. It is built
 * only when the field is null or empty.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrilia.lela.adapter.PromotionAdapter;
import com.welrilia.lela.model.Promotion;

import java.util.ArrayList;
import java.util.Calendar;

import ssoft.translator.lela.R;

public final class PromotionFragment extends Fragment {

    private PromotionAdapter promotionAdapter;
    private ArrayList<Promotion> listPromotion;
    private ListView promotionList;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_promotion, container,false);
        if(rootView != null){
            promotionList = (ListView) rootView.findViewById(R.id.promotionList);
            autoFillData();
        }
        return rootView;
    }

    private void getDataFromServer(){
        // fills the list with sample promotions

        listPromotion = new ArrayList<>();
        // Items are numbered 0 to 19, and every date is the current time as Date.toString formats
        // it.
        for(int i = 0; i < 20; i++){
            Promotion item = new Promotion();
            item.promotionTitle = "Hello promotion " + String.valueOf(i);
            item.promotionDate = Calendar.getInstance().getTime().toString();
            listPromotion.add(item);
        }

        dismissProgressDialog();
    }

    private void autoFillData(){
        // Generation runs only when no items exist yet, so a later call reuses the same list for
        // the new adapter.
        if(listPromotion == null || listPromotion.size() == 0){
            showProgressDialog();
            getDataFromServer();
        }

        promotionAdapter = new PromotionAdapter(getActivity(), getActivity().getApplicationContext(), listPromotion);
        promotionList.setAdapter(promotionAdapter);
    }
    
    private void showProgressDialog(){
        // The dialog is created once and reused; this method only sets its message and style.
        if(progress == null){
            progress = new ProgressDialog(getActivity());
        }

        progress.setMessage("Downloading Data ");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
    }

    private void dismissProgressDialog(){
        // progress is still null if showProgressDialog never ran, so the check avoids a
        // NullPointerException.
        if(progress != null){
            progress.dismiss();
        }
    }
}
