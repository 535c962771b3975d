/*
 * Drives the home screen where a user picks a needed language and a category, then requests an
 * interpreter. onCreateView wires the views, starts a loop that polls the online-interpreter count
 * every five seconds, and fills the category list. A request click runs permission, network and
 * selection checks, then collects card details and a CVC through dialogs. After that, onDoRequeset
 * asks the REST service for an interpreter and opens the Connecting activity with the result.
 * Selections live in the language view's tag and in currentCategory, while card data, the CVC and
 * the transaction id go into the BasicService singleton.
 */
package com.welrilia.lela.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.lela.activity.Connecting;
import com.welrilia.lela.activity.Home;
import com.welrilia.lela.adapter.LanguageDialogAdapter;
import com.welrilia.lela.adapter.TranslatorCategoryListAdapter;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.LanguageDialog;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.TranslatorCategoryItem;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ssoft.translator.lela.R;

public class HomeFragment extends Fragment {

    /**
     * Set by onCreateView to the fragment whose view was made last; GetInstance builds a new one
     * only while this is still null.
     */
    private static HomeFragment instance;

    /**
     * Returns the HomeFragment that Home shows, the last one whose view was created.
     */
    public static HomeFragment GetInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Icons for the category rows, read from a resource array and handed to the category list
     * adapter.
     */
    private TypedArray navMenuIcons;
    // controls
    private ImageButton mMenu;
    private TextView mTranslatorLanguage;
    /**
     * Written by each successful poll with the count the server returns.
     */
    public TextView mNumberOfTranslator;

    private ListView mTranslatorCategoryList;

    private Button mRequest_Button;

    private TextView nativeTitle;
    private TextView selectCategory;
    private LinearLayout selectTranslatorContainer;
    /**
     * Serves both as the first delay and as the gap between polls of the online count, in
     * milliseconds.
     */
    private int intervalTime = 5 * 1000; // 5 seconds
    // data
    private int currentCategory = -1;

    /**
     * Language dialog rows, built once from BasicService.SupportLanguages on the first language
     * click and reused, so their isChecked flags carry over between openings.
     */
    ArrayList<LanguageDialog> languages;
    /**
     * Category rows in the order of BasicService.SupportCategorys, so a row position is also an
     * index into that list.
     */
    ArrayList<TranslatorCategoryItem> categoryItems;
    /**
     * Row views the user has clicked in the category list; each later click unchecks the radio
     * button in every one of them before checking the new row.
     */
    List<View> handleViewTranslatorType;

    /**
     * Cached singleton; most methods still call BasicService.getInstance() directly.
     */
    private BasicService basicService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Replaces the static instance so that GetInstance returns the fragment that owns a live
        // view.
        instance = this;
        languages = new ArrayList<LanguageDialog>();
        categoryItems = new ArrayList<TranslatorCategoryItem>();

        mMenu = (ImageButton) rootView.findViewById(R.id.menuButton_home);

        mTranslatorLanguage = (TextView) rootView.findViewById(R.id.neededLanguage);
        mNumberOfTranslator = (TextView) rootView.findViewById(R.id.numberOfTranslator);
        mTranslatorCategoryList = (ListView) rootView.findViewById(R.id.translator_category_list);
        mRequest_Button = (Button) rootView.findViewById(R.id.requestTranslator_Button);
        nativeTitle = (TextView) rootView.findViewById(R.id.nativeTitle);
        selectCategory = (TextView) rootView.findViewById(R.id.selectCategory);
        selectTranslatorContainer = (LinearLayout) rootView.findViewById(R.id.selectTranslatorContainer);

        // Must be read before initData, which passes these icons to the category adapter.
        navMenuIcons = getResources().obtainTypedArray(R.array.cate_icons);
        basicService = BasicService.getInstance();
        // onResume calls this again, and each call cancels the earlier loop first, so only one
        // loop runs at a time.
        initIntervalTime_TranslatorOnline();
        initControlEvent();
        initData();

        return rootView;
    }
    /**
     * The dialog ignores touches outside it, so the user must pick recall or end, and either
     * button dismisses it before acting.
     */
    void showLastTransaction(final Transaction t){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.last_transaction_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Button recall = (Button) dialog.findViewById(R.id.recall);
        Button end = (Button) dialog.findViewById(R.id.endrecall);
        recall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                recall();

            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                endTransaction(t);
            }
        });
        dialog.show();
    }
    @Override
    public void onResume() {

        super.onResume();
        initIntervalTime_TranslatorOnline();
        // Clears the CVC held in BasicService each time the screen returns to the front.
        BasicService.getInstance().CVC = "";
    }
    void recall(){
        Toast.makeText(getActivity(),"on recall",Toast.LENGTH_SHORT).show();

    }
    void endTransaction(Transaction t){}
    /**
     * Static, so a loop started by one fragment instance is cancelled by the next call from any
     * instance before a new loop starts.
     */
    public static Handler interonline;

    void initIntervalTime_TranslatorOnline() {

        // stop the previous polling loop before starting a new one
        if (interonline != null) {
            // A null token removes every pending runnable and message on this handler.
            interonline.removeCallbacksAndMessages(null);
        }
        interonline = new Handler();
        // The user is captured once when the loop starts, so a later change to currentUser reaches
        // the poll only after a restart.
        final UserInfo u = BasicService.getInstance().currentUser;
        interonline.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick sends one request and reschedules itself at once, without waiting for
                // the reply.
                RestApiService.getNumberInterpreterOnline(u, new RestApiCallBack() {
                    @Override
                    public void onSuccess(Boolean succes, String error, Object object) {
                        // The callback's object is unboxed to int; a failed request leaves the
                        // last shown count in place.
                        int number = (int) object;
                        mNumberOfTranslator.setText("" + number);
                    }

                    @Override
                    public void onFail(Boolean success, String error) {

                    }
                });
                // Posting this same runnable again keeps the loop going every intervalTime ms
                // until the handler is cleared.
                interonline.postDelayed(this, intervalTime);
            }
        }, intervalTime);
    }

    @Override
    public void onDestroyView() {
        // The polling fills this view, so it stops with it; onCreateView starts it again.
        interonline.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Set once the re-login dialog has been shown; nothing here resets it, so later loginother
     * calls on this fragment build a dialog but never show it.
     */
    boolean islogin = false;

    /**
     * Asks the user to log in again with the given error; pressing OK logs out through Home.
     */
    void loginother(String error) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //OK button clicked
                        Home.GetInstace().onDoLogout();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(error + "\n\n Please re-login").setPositiveButton("OK", dialogClickListener);
        AlertDialog dialog = builder.create();
        // Created, not shown, so that only the guard below shows it.
        dialog.create();
        // android.R.id.message exists only after create(), which is why the create call comes
        // before this lookup.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(22);

        if (!islogin) {
            dialog.show();
            islogin = true;
        }
    }


    /**
     * Sets up the category list; the -1 tag on the language view marks that no needed language is
     * chosen yet, which onRequestClick tests.
     */
    private void initData() {

        // set supported Categories
        if (categoryItems.size() == 0) {
            for (int i = 0; i < BasicService.SupportCategorys.size(); i++) {
                TranslatorCategoryItem l = new TranslatorCategoryItem(BasicService.SupportCategorys.get(i));
                categoryItems.add(l);
            }
        }

        // set needed
        mTranslatorLanguage.setTag(-1);
        // Starts empty for each new view, since rows from an earlier view would no longer be on
        // screen.
        handleViewTranslatorType = new ArrayList<View>();
        TranslatorCategoryListAdapter adapter = new TranslatorCategoryListAdapter(
                getActivity().getApplicationContext(), categoryItems, navMenuIcons);
        mTranslatorCategoryList.setAdapter(adapter);
        mTranslatorCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each view is added only once, so repeated clicks on the same row do not grow the
                // list.
                if (!handleViewTranslatorType.contains(view)) {
                    handleViewTranslatorType.add(view);
                }
                // Clears both the model flags and the radio buttons of remembered rows, so only
                // the clicked row stays checked. Example: click row 2, then row 0; the loop below
                // unchecks row 2's button and row 0's button is set.
                for (int i = 0; i < categoryItems.size(); i++) {
                    categoryItems.get(i).isChecked = false;
                }
                for (View v : handleViewTranslatorType) {
                    RadioButton c = (RadioButton) v.findViewById(R.id.translator_type_checkbox);
                    c.setChecked(false);

                }
                categoryItems.get(position).isChecked = true;
                RadioButton c = (RadioButton) view.findViewById(R.id.translator_type_checkbox);
                c.setChecked(true);
                // Stored as a row position; onDoRequeset maps it to a categoryId through
                // SupportCategorys.
                currentCategory = position;

            }
        });
    }

    private void initControlEvent() {
        mMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Home.GetInstace().showMenu();
            }
        });
        // The native-language label is fixed text here, while onDoRequeset sends the id from the
        // user's nativeLanguage.
        nativeTitle.setText("Vietnamese");

        mTranslatorLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTranslatorLanguageClick();
            }
        });
        mRequest_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestClick();
            }
        });

    }

    /**
     * Returns "" when all fields pass, otherwise the first error message found. All five fields
     * must be non-blank. Only the card number's length is checked, and it must be exactly 16
     * characters. Month must parse to 1..12, and year must parse to at least the current calendar
     * year, with a month not before the current one in the current year. A two-digit year such as
     * 27 is below the four-digit current year and is rejected.
     * Non-numeric month or year throws NumberFormatException, which is reported as general_error.
     */
    public String checkValidData(String cardNum, String expM, String expY, String zip, String adrr) {
        // The blank check runs first and returns at once, so a missing field is reported even when
        // other fields are also malformed.
        String s_error = "";
        if(cardNum.equals("") || expM.equals("") || expY.equals("") || zip.equals("") || adrr.equals("")) {
            s_error = getResources().getString(R.string.missing_content);
            return s_error;
        }
        try {
            // Any character counts toward the 16, including spaces or dashes.
            if(cardNum.length() != 16)
            {
                s_error = getResources().getString(R.string.card_error);
            } else {
                int num = Integer.parseInt(expM);
                if ((num<1)||(num>12))
                { s_error = getResources().getString(R.string.expM_error);
                } else {
                    num = Integer.parseInt(expY);
                    int year = new GregorianCalendar().get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based. In March it gives 2, so with the current year
                    // an entered month of 2 is rejected and 3 passes.
                    if (num<year)
                    {s_error = getResources().getString(R.string.expY_error);
                    } else if (num == year && Integer.parseInt(expM) <= new GregorianCalendar().get(Calendar.MONTH))
                    {s_error = getResources().getString(R.string.expM_error);
                    }
                }
            }
        } catch (Exception e) {
            s_error = getResources().getString(R.string.general_error);
        }
        return  s_error;
    }

    /**
     * pos is the chosen language id, carried through to onDoRequeset once a card is saved and a
     * CVC entered.
     */
    void enterCreditcard(final int pos) {

        final Dialog dialog = new Dialog(getActivity(), R.style.NoTitle);
        dialog.setContentView(R.layout.fragment_payment);
        final EditText cardNumber = (EditText) dialog.findViewById(R.id.edt_number);
        final EditText expireMonth = (EditText) dialog.findViewById(R.id.edt_expM);
        final EditText expireYear = (EditText) dialog.findViewById(R.id.edt_expY);
        final EditText zipcode = (EditText) dialog.findViewById(R.id.edt_zipcode);
        final EditText address = (EditText) dialog.findViewById(R.id.edt_address);
        Button updateButton = (Button) dialog.findViewById(R.id.btn_update);
        final LinearLayout root = (LinearLayout) dialog.findViewById(R.id.creditlayout);
        Utils.setupUI(root,getActivity());

        dialog.show();

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cardNum = cardNumber.getText().toString();
                String expM = expireMonth.getText().toString();
                String expY = expireYear.getText().toString();
                String zip = zipcode.getText().toString();
                String adrr = address.getText().toString();

                // Validation runs before any field is parsed, so the parseInt calls below see a
                // numeric month and year.
                String error = checkValidData(cardNum, expM, expY, zip, adrr);
                if (!error.equals("")) {
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                    return;
                }

                // The card is tied to the current user's id, and onRequestClick reuses it only
                // while that id still matches.
                CreditCard card = new CreditCard();

                card.userId = BasicService.getInstance().currentUser.userId;
                card.cardNumber = cardNumber.getText().toString();
                card.expiredMonth = Integer.parseInt(expireMonth.getText().toString());
                card.expiredYear = Integer.parseInt(expireYear.getText().toString());
                card.address = address.getText().toString();
                card.zipcode = zipcode.getText().toString();

                // Saved before the CVC is asked for, so the card stays stored even if no request
                // follows.
                BasicService.getInstance().saveCreditCard(card, getActivity());

                // close
                dialog.dismiss();

                // A second dialog asks for the CVC; onRequestClick repeats this flow for a card
                // that is already stored.
                final Dialog dialogccv = new Dialog(getActivity());
                dialogccv.setContentView(R.layout.custom_tip_dialog);
                dialogccv.setCanceledOnTouchOutside(false);
                dialogccv.setTitle(getResources().getString(R.string.enter_cvc_title));
                Button Ok = (Button) dialogccv.findViewById(R.id.OK);
                final TextView CCV = (TextView) dialogccv.findViewById(R.id.tip);
                dialogccv.show();

                Ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CCV2 = CCV.getText().toString();
                        // Only a minimum of three characters is required, and the dialog stays
                        // open until that holds.
                        if (CCV2.length() < 3) {
                            Utils.showMessage(getActivity(), "Please re-enter");
                        } else {

                            // The CVC goes to BasicService only, not into the saved card; CCV2
                            // keeps a copy that callTo writes back.
                            BasicService.getInstance().CVC = CCV2;
                            dialogccv.dismiss();
                            onDoRequeset(pos);
                        }
                    }
                });

            }
        });
    }

    /**
     * The last CVC accepted by either CVC dialog; callTo copies it into BasicService again before
     * opening Connecting.
     */
    private String CCV2;

    /**
     * Checks run in the order permission, network, language, category, and the first failure shows
     * its message and stops the request.
     */
    private void onRequestClick() {
        // check basic permission
        String[] neededPermission = Utils.getMissingPermission(getActivity());

        if (neededPermission.length > 0) {
            pleaseSetPermission();
            return;
        }

        // check internet ok
        if (!Utils.isInternetAvailable(getActivity())) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.missconnect));
            return;
        }
        // check needed
        final int pos = (int) mTranslatorLanguage.getTag();
        if (pos < 0) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.choose_needed));
            return;
        }
        // check cate item

        if (currentCategory < 0) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.choose_cate));
            return;
        }
        // check credit card infor
        final CreditCard card = BasicService.getInstance().loadCreditCard(getActivity());
        UserInfo userInfo =  BasicService.getInstance().currentUser;
        // A missing card, or one saved for another user, sends the user through card entry first;
        // otherwise only the CVC is asked for.
        if (card == null || userInfo.userId != card.userId) {



            enterCreditcard(pos);

        }else {
            final Dialog dialogccv = new Dialog(getActivity());
            dialogccv.setContentView(R.layout.custom_tip_dialog);
            dialogccv.setCanceledOnTouchOutside(false);
            dialogccv.setTitle(getResources().getString(R.string.enter_cvc_title));
            Button Ok = (Button) dialogccv.findViewById(R.id.OK);
            final TextView CCV = (TextView) dialogccv.findViewById(R.id.tip);
            dialogccv.show();

            Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CCV2 = CCV.getText().toString();

                    if (CCV2.length() < 3) {
                        Utils.showMessage(getActivity(), "Please re-enter");
                    } else {

                        BasicService.getInstance().CVC = CCV2;
                        dialogccv.dismiss();
                        onDoRequeset(pos);
                    }
                }
            });

        }
    }
    /**
     * Runs only after a CVC dialog closes, so it repeats the checks against the state at that
     * moment before building the request.
     */
    void onDoRequeset(int pos) {
        String[] neededPermission = Utils.getMissingPermission(getActivity());

        if (neededPermission.length > 0) {
            pleaseSetPermission();
            return;
        }
        if (!Utils.isInternetAvailable(getActivity())) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.missconnect));
            return;
        }
        if (pos < 0) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.choose_needed));
            return;
        }
        if (currentCategory < 0) {
            Utils.showMessage(getActivity(), getResources().getString(R.string.choose_cate));
            return;
        }

        // get current user info from App
        UserInfo user = BasicService.getInstance().currentUser;
        // The user's native language id, the needed language id from the tag and the category's
        // server id are the three search keys.
        int nativeID = user.nativeLanguage.getId();
        int langID = pos;
        int cateID = BasicService.SupportCategorys.get(currentCategory).categoryId;
        BasicService.getInstance().currentCateID = cateID;
        // Indeterminate and not cancellable by the user; both callbacks in getListSuccess dismiss
        // it.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "Notice",
                "Processing..", true);
        getListSuccess(progress, nativeID, langID, cateID);
        BasicService.getInstance().isRecall = false;

    }
    /**
     * The dialog cannot be cancelled, and OK reopens card entry for the same language id.
     */
    public   void failCard(final int pos){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //OK button clicked
                        enterCreditcard(pos);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage("Your card number is incorrect\n\n Please re-enter Credit card").setPositiveButton("OK", dialogClickListener);
        AlertDialog dialog = builder.show();
        // builder.show() has already put the dialog on screen, so the message view exists and can
        // be restyled.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(22);

        dialog.show();
    }

    /**
     * Yes hands off to Utils.checkLELAPermission; No only closes the dialog, since the caller has
     * already returned.
     */
    void pleaseSetPermission() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        Utils.checkLELAPermission(getActivity());
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("You have to allow permissions for LELA to continue. Set permissions now?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
   private void getListinter(final ProgressDialog progress){
       progress.dismiss();
       Utils.showMessage(getActivity(), "Error, Please try again");
   }
    /**
     * Sends the interpreter search with the given ids; every outcome dismisses the progress dialog
     * before anything else happens.
     */
    private void getListSuccess(final ProgressDialog progress, int nativeLanguage, int needed, int category) {
        UserInfo u = BasicService.getInstance().currentUser;
        RestApiService.getListInterpreter(u, nativeLanguage, needed, category, new RestApiCallBack() {
            @Override
            public void onSuccess(Boolean succes, String response, Object object) {
                progress.dismiss();
                UserInfo user = (UserInfo) object;
                // The response text is kept in BasicService as the current transaction id before
                // the call screen starts.
                BasicService.getInstance().currentTransactionID = response;
                callInterpreters(user);

            }

            @Override
            public void onFail(Boolean succes, String error) {
                progress.dismiss();
                Utils.showMessage(getActivity(), "Can not found Interpreter");
            }
        });
    }

    private void callInterpreters(UserInfo interpreters) {
        callTo(interpreters);
    }

    /**
     * Starts Connecting with the interpreter's id as a string, their display name and a checkcall
     * of 0.
     */
    private void callTo(UserInfo u) {
        BasicService.getInstance().CVC = CCV2;
        Intent i = new Intent(getActivity(), Connecting.class);
        i.putExtra("extinter", u.userId + "");
        i.putExtra("intername", u.displayName);
        i.putExtra("checkcall", 0);
        startActivity(i);
    }

    /**
     * Choosing a row shows its language name and stores its id in the view's tag, which
     * onRequestClick reads as pos.
     */
    private void onTranslatorLanguageClick() {
        if (languages.size() == 0) {
            for (int i = 0; i < BasicService.SupportLanguages.size(); i++) {
                LanguageDialog l = new LanguageDialog(BasicService.SupportLanguages.get(i));
                languages.add(l);
            }
        }
        LanguageDialogAdapter a = new LanguageDialogAdapter(getActivity(), languages);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.language_dialog);
        dialog.setTitle("Select Language");
        ListView list = (ListView) dialog.findViewById(R.id.languageList);
        list.setAdapter(a);
        dialog.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTranslatorLanguage.setText(languages.get(position).language);
                mTranslatorLanguage.setTag(languages.get(position).id);
                // Only the chosen row keeps isChecked, and the flags stay in languages for the
                // next opening.
                for (int i = 0; i < languages.size(); i++) {
                    languages.get(i).isChecked = false;
                }
                languages.get(position).isChecked = true;
                dialog.dismiss();
            }
        });
    }
}
