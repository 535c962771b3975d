/*
 * Shows and edits the saved credit card for the signed-in user. onCreateView binds the fields,
 * wires the update button and calls loadInfo, which fills the form from the card BasicService
 * holds when its userId matches the current user, with all but the last three digits masked. On
 * update, checkValidData returns an error text, which is empty when every check passes.
 * updateCreditCard then builds a new CreditCard, keeping the saved full number when the masked
 * text is left unchanged, saves it through BasicService and returns to the profile view.
 * cardnumold carries the saved number from loadInfo to checkValidData so the mask passes
 * validation.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import ssoft.translator.lela.R;

public final class PaymentFragment extends Fragment {

    EditText cardNumber;
    EditText expireMonth;
    EditText expireYear;
    EditText zipcode;
    EditText address;
    Button updateButton;
    EditText ccv;
    /**
     * mCreditCard first holds the card loaded by loadInfo and is replaced by a newly built card on
     * each update; mCreditCardold is reloaded from BasicService on every update.
     */
    CreditCard mCreditCard;
    CreditCard mCreditCardold;
    ImageButton menu;
    /**
     * Full saved number set by loadInfo; it stays null when no card for the current user was
     * loaded, and then checkValidData requires a typed 16-digit number.
     */
    String cardnumold;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        cardNumber = (EditText) rootView.findViewById(R.id.edt_number);
        expireMonth = (EditText) rootView.findViewById(R.id.edt_expM);
        expireYear = (EditText) rootView.findViewById(R.id.edt_expY);
        zipcode = (EditText) rootView.findViewById(R.id.edt_zipcode);
        address = (EditText) rootView.findViewById(R.id.edt_address);
        updateButton = (Button) rootView.findViewById(R.id.btn_update);

        /**
         * pan the window so the focused field stays visible above the keyboard
         */
        getActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        LinearLayout root = (LinearLayout)rootView.findViewById(R.id.creditlayout);
        Utils.setupUI(root, getActivity());

        configControlEvent();
        loadInfo();
        return rootView;
    }

    void configControlEvent(){
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCreditCard();
            }
        });
    }

    void loadInfo(){
        mCreditCard = BasicService.getInstance().loadCreditCard(getActivity());
        // The userId check keeps a card saved for another user off the form; when it fails, the
        // fields keep their inflated contents.
        if(mCreditCard!=null && !mCreditCard.equals("") && mCreditCard.userId == BasicService.getInstance().currentUser.userId) {
            cardnumold = mCreditCard.cardNumber;
            // substring(13) keeps the characters from index 13 on, so a 16-digit number such as
            // 1234567812345678 is shown as *************678.
            String cardNum = "*************" + mCreditCard.cardNumber.substring(13, mCreditCard.cardNumber.length());
            String expM = String.valueOf(mCreditCard.expiredMonth);
            String expY = String.valueOf(mCreditCard.expiredYear);
            String zip = mCreditCard.zipcode;
            String adrr = mCreditCard.address;
            cardNumber.setText(cardNum);
            expireMonth.setText(expM);
            expireYear.setText(expY);
            zipcode.setText(zip);
            address.setText(adrr);
        }
    }
    private void updateCreditCard(){
        String error = checkValidData();
        // The message shown is from the first failing check in checkValidData, and nothing is
        // saved.
        if(!error.equals("")){
            Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
            return;
        }
        mCreditCard = new CreditCard();
        // Reloaded instead of reusing mCreditCard, so the mask comparison below uses the card as
        // it is currently stored.
        mCreditCardold = BasicService.getInstance().loadCreditCard(getActivity());
        String cardNum = cardNumber.getText().toString();
        String expM = expireMonth.getText().toString();
        String expY = expireYear.getText().toString();
        String zip = zipcode.getText().toString();
        String adrr = address.getText().toString();
        if(mCreditCardold!=null) {
            // Only the saved card's mask, as loadInfo shows it, keeps the saved number.
            if(cardNum.equals("*************" + mCreditCardold.cardNumber.substring(13,mCreditCardold.cardNumber.length())))
            {
                // The mask matches but the stored card belongs to another user, so its number is
                // not reused and the user has to type a full number.
                if(mCreditCardold.userId != BasicService.getInstance().currentUser.userId){
                    Utils.showMessage(getActivity(),"Please re-enter Card Number");
                    return;
                }
                mCreditCard.cardNumber = mCreditCardold.cardNumber;
            }
            else
            {
                mCreditCard.cardNumber = cardNum;
            }
        }
        else
            mCreditCard.cardNumber = cardNum;

        // checkValidData has already parsed both values without error, so these parses see the
        // same digit strings.
        mCreditCard.expiredMonth = Integer.parseInt(expM);
        mCreditCard.expiredYear = Integer.parseInt(expY);
        mCreditCard.zipcode = zip;
        mCreditCard.address = adrr;
        // The card is stamped with the current user, which is what loadInfo checks before showing
        // it.
        mCreditCard.userId = BasicService.getInstance().currentUser.userId;
        BasicService.getInstance().saveCreditCard(mCreditCard, getActivity());
        Utils.showMessage(getActivity(), "update successful");
        Home.GetInstace().onViewProfile();

    }
    String checkValidData(){
        String s_error = "";
        String cardNum = cardNumber.getText().toString();
        String expM = expireMonth.getText().toString();
        String expY = expireYear.getText().toString();
        String zip = zipcode.getText().toString();
        String adrr = address.getText().toString();

        // A missing field is reported before any other check, so the later checks can assume all
        // five fields have text.
        if(cardNum.equals("") || expM.equals("") || expY.equals("") || zip.equals("") || adrr.equals(""))
            s_error = "Some field is missing data";
        else {
            try{
                // The pattern matches any text with at least one non-digit, so matches() being
                // true means invalid: 12a4 matches, 1234 does not.
                Pattern pattern = Pattern.compile(".*[^0-9].*");
                // the saved card's mask is kept as is; any other number must be 16 digits
                if ((cardnumold==null || !cardNum.equals("*************" + cardnumold.substring(13,cardnumold.length()))) && (cardNum.length()!=16 || pattern.matcher(cardNum).matches()))
                    s_error = "Card number is invalid";
                else if (pattern.matcher(expM).matches())
                    s_error = "Month is invalid";
                else{
                    int num = Integer.parseInt(expM);
                    if(num<1 || num >12)
                        s_error = "Month is invalid";
                    else{
                        Calendar cal = new GregorianCalendar();
                        if(pattern.matcher(expY).matches())
                            s_error = "Year is invalid";
                        else{
                            num = Integer.parseInt(expY);
                            // Calendar.MONTH is zero-based, so comparing the 1-based entered month
                            // with <= rejects only earlier months of the current year: in March
                            // MONTH is 2, so month 2 is rejected and 3 is accepted. A two-digit
                            // year is below the four-digit current year and is rejected.
                            if(num < cal.get(Calendar.YEAR))
                                s_error = "Year is invalid";
                            else if(num == cal.get(Calendar.YEAR) && Integer.parseInt(expM) <= cal.get(Calendar.MONTH))
                                s_error = "Month is invalid";
                        }
                    }
                }
            }catch (Exception ex){
                // Reached, for example, when a digit string is too long for an int, such as a
                // ten-digit month, and parseInt throws; a generic message is then returned.
                ex.printStackTrace();
                s_error = "Input value is invalid";
            }
        }
        return s_error;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused for its key listener to receive the Back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP handles each press once. Returning true consumes Back
                // so the default back handling does not also run; other keys return false and pass
                // on.
                if(event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    Home.GetInstace().onViewProfile();
                    return true;
                }
                return false;

            }
        });
    }
}
