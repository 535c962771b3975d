/*
 * Runs the signed-in screen. It has a navigation drawer that swaps fragments into frame_container,
 * a repeating check that spots the account being signed in on another device, SIP setup through
 * the Linphone service, and dialogs that resume or settle the last transaction. onCreate builds
 * the drawer lists, shows the first screen, stores the static instance, then starts the Linphone
 * setup and the online check. onResume asks for the last transaction each time the screen comes
 * back. Call states from the Linphone core go to a callback registered through
 * RegisterLinPhoneCallBack. Logout, chosen or forced, stops both repeating handlers, clears the
 * saved account and returns to Splashscreen.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.lela.adapter.NavDrawerListAdapter;
import com.welrilia.lela.fragment.ChangePassFragment;
import com.welrilia.lela.fragment.HelpFragment;
import com.welrilia.lela.fragment.HistoryFragment;
import com.welrilia.lela.fragment.HomeFragment;
import com.welrilia.lela.fragment.PaymentFragment;
import com.welrilia.lela.fragment.SettingFragment;
import com.welrilia.lela.fragment.UserSettingFragment;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.NavDrawerItem;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.service.SipService;
import com.welrilia.lela.utils.CircleImageView;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

import ssoft.translator.lela.R;

public class Home extends Activity
{
    public final static int LELA_PERMISSIONS_REQUEST = 4213;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList_container;
    private ListView mDrawerList;
    private ListView mDrawerList_translator;
    private ActionBarDrawerToggle mDrawerToggle;

    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;
    // slide menu items
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private ArrayList<NavDrawerItem> navDrawerItems_translator;
    private NavDrawerListAdapter adapter;
    private NavDrawerListAdapter adapter_translator;
    /**
     * Holds the last Home to run onCreate, which the static getter hands to code with no reference
     * to the activity; it is null until the first onCreate.
     */
    private static Home instance = null;
    /**
     * Milliseconds between online checks, used both as the first delay and as each repeat delay in
     * checkOnline.
     */
    public int intervalTime = 5000;
    /**
     * Set once the forced-logout dialog has been shown, so later detections from the check build
     * the dialog without showing it again.
     */
    public boolean islogin = false;
    LinearLayout changeInfo;
    /**
     * Handler for the online check; it is created in checkOnline, so onDestroy and the logout
     * paths depend on checkOnline having run from onCreate.
     */
    Handler h;
    /**
     * Becomes true after createAccount has registered one SIP account, which stops onServiceReady
     * from deleting accounts or registering again on its second pass.
     */
    Boolean isPass = false;
    private CircleImageView userImage;
    private TextView userName;
    private TextView viewProfile;

    public static Home GetInstace()
    {
        return instance;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);

        // Both titles start as the activity's label; mTitle is later overwritten by setTitle.
        mTitle = mDrawerTitle = getTitle();

        // load slide menu items
        navMenuTitles = getResources().getStringArray(
                R.array.nav_drawer_items);

        // nav drawer icons from resources
        navMenuIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList_container = (LinearLayout) findViewById(R.id.container_slidemenu);
        mDrawerList_translator = (ListView) findViewById(R.id.slidermenu_translator);
        changeInfo = (LinearLayout) findViewById(R.id.layout_changeinfo);

        viewProfile = (TextView) findViewById(R.id.viewProfile);
        userName = (TextView) findViewById(R.id.userName);
        userImage = (CircleImageView) findViewById(R.id.userAvatar);
        BasicService basicService = BasicService.getInstance();
        UserInfo u = basicService.currentUser;
        // Requires BasicService to already hold the signed-in user, whose name and email fill the
        // drawer header.
        userName.setText(u.displayName);
        viewProfile.setText(u.userEmail);
        navDrawerItems = new ArrayList<NavDrawerItem>();
        navDrawerItems_translator = new ArrayList<NavDrawerItem>();

        // adding nav drawer items to array
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));

        // The main list takes titles and icons at indexes 0, 2, 3 and 4 in that order, so its
        // positions 0 to 3 hold those four entries.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));

        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));

        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));

        // Entry 5 sits in its own list, and clicking it only opens the logout prompt.
        navDrawerItems_translator.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));

        // Recycled only after the last getResourceId call, because a TypedArray must not be read
        // once recycled.
        navMenuIcons.recycle();
        // Any position in this list opens the logout confirmation.
        mDrawerList_translator.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onLogout();
            }
        });
        mDrawerList.setOnItemClickListener(new Home.SlideMenuClickListener());
        // setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);
        adapter_translator = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems_translator);
        mDrawerList_translator.setAdapter(adapter_translator);

        // Both drawer callbacks only invalidate the options menu, which runs onPrepareOptionsMenu
        // again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.avatar, //nav menu toggle icon
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        )
        {
            public void onDrawerClosed(View view)
            {
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView)
            {
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On a restore the fragment manager brings back the previous fragment, so the first screen
        // is forced only on a fresh start.
        if (savedInstanceState == null)
        {
            // on first time display view for first nav item
            displayView(0);
        }

        // Set before the SIP setup and the online check start, since the forced-logout dialog
        // reaches this screen through GetInstace.
        instance = this;
        configControlEvent();
        //setup lin phone
        setupLinPhone();

        // Started last; the first check runs intervalTime milliseconds later.
        checkOnline();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Order matters: progress must exist before checkLastTransaction, since both of its
        // callbacks dismiss it.
        initProgressDownload();
        this.checkLastTransaction();

    }

    @Override
    protected void onDestroy()
    {
        // The core outlives this screen: take its listener off, or the core keeps calling it.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // mListener stays null when initProxyEvent never ran, for example when the core had no
        // proxy configuration.
        if (lc != null && mListener != null)
        {
            lc.removeListener(mListener);
        }
        // The online polling ends with this screen.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    ProgressDialog progress;

    void initProgressDownload()
    {
        // A new spinner dialog is built on every resume; nothing here shows it, and only
        // checkLastTransaction's callbacks dismiss it.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Download info...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);

    }

    @SuppressWarnings("static-access")
    void checkOnline()
    {
        h = new Handler();
        // Each run sends one online check and queues the next run intervalTime later on the same
        // handler, so clearing h's queue ends the cycle.
        h.postDelayed(new Runnable()
        {

            public void run()
            {
                RestApiService.checkonline(BasicService.getInstance().currentUser, new RestApiCallBack()
                {
                    @Override
                    public void onSuccess(Boolean success, String response, Object object)
                    {

                    }

                    @Override
                    public void onFail(Boolean success, String error)
                    {
                        // kiem tra da logout chua
                        try
                        {
                            // Only this exact server message triggers the forced logout; other
                            // failures are ignored and the checks go on. A null error throws
                            // inside the try and is only printed.
                            if (!error.equals("") && error.equals("Your account is login in other device"))
                            {

                                loginother(error);
                                // Clears any run already queued on h.
                                h.removeCallbacksAndMessages(null);

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
                h.postDelayed(this, intervalTime);
            }
        }, intervalTime);
    }

    /**
     * Shows a notice that the account is in use elsewhere; its only button stops HomeFragment's
     * interonline handler and this screen's online check, then logs out through the static
     * instance.
     */
    public void loginother(String error)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        HomeFragment.interonline.removeCallbacksAndMessages(null);
                        h.removeCallbacksAndMessages(null);
                        GetInstace().onDoLogout();
                        break;

                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside touches don't dismiss it; OK is the only way out.
        builder.setCancelable(false);
        builder.setMessage(error + "\n\n Please re-login").setPositiveButton("OK", dialogClickListener);
        AlertDialog dialog = builder.create();
        // The message view exists only once the dialog is created, so this lookup must stay after
        // create(); only the guard below shows it.
        dialog.create();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(22);
        // Once islogin is true, later calls return without showing anything, so the notice appears
        // at most once unless islogin is reset.
        if (!islogin)
        {
            dialog.show();
            islogin = true;
        }

    }

    /**
     * Updates only the displayed name; the email line set in onCreate is left as it was.
     */
    public void refreshMenu()
    {
        BasicService basicService = BasicService.getInstance();
        UserInfo u = basicService.currentUser;
        userName.setText(u.displayName);
    }

    /**
     * The header container, email, name and avatar all open the profile screen.
     */
    void configControlEvent()
    {
        changeInfo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onViewProfile();
            }
        });
        viewProfile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onViewProfile();
            }

        });
        userName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onViewProfile();
            }

        });

        userImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onViewProfile();
            }
        });

    }

    /**
     * Each onView method replaces the fragment in frame_container without adding to the back
     * stack, so Back never pops these transactions and onBackPressed maps fragments to
     * destinations instead. The drawer is closed after the swap.
     */
    public void onViewHome()
    {
        Fragment fragment = new HomeFragment();
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();

        mDrawerLayout.closeDrawer(mDrawerList_container);
    }

    /**
     * Also the target of Back from ChangePassFragment and PaymentFragment.
     */
    public void onViewProfile()
    {
        Fragment fragment = new UserSettingFragment();

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();

        mDrawerLayout.closeDrawer(mDrawerList_container);
    }

    /**
     * Opens the card screen with no back-stack entry, so Back from it returns to the profile.
     */
    public void onViewCreditCard()
    {
        Fragment fragment = new PaymentFragment();

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();

        mDrawerLayout.closeDrawer(mDrawerList_container);
    }

    public void onViewChangePass()
    {
        Fragment fragment = new ChangePassFragment();

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();

        mDrawerLayout.closeDrawer(mDrawerList_container);
    }

    /**
     * linPhone
     **/
    SipService sipService;
    /**
     * Listener that initProxyEvent attaches to the Linphone core and onDestroy removes.
     */
    LinphoneCoreListenerBase mListener;
    /**
     * Checks the service's readiness over and over when setupLinPhone had to start the service.
     */
    ServiceWaitThread mThread;

    /**
     * If the service is already up, setup runs at once on the calling thread; otherwise the
     * service is started, and ServiceWaitThread waits for it and posts onServiceReady back through
     * mHandler.
     */
    private void setupLinPhone()
    {
        if (LinphoneService.isReady())
        {
            onServiceReady();
        }
        else
        {
            // start linphone as background
            if (mHandler == null)
            {
                // Created here on the main thread, so posts from the wait thread land on the UI
                // thread; an existing handler is reused.
                mHandler = new Handler();
            }
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
            mThread = new ServiceWaitThread();
            mThread.start();
        }
    }

    /**
     * On a first run isPass is false, so existing accounts are deleted. If proxy configs remain,
     * the call listener is attached; if none remain, createAccount registers one, sets isPass and
     * calls back in. On that second pass nothing is deleted: a proxy config now attaches the
     * listener, and an empty list only shows the connection toast. With no core, nothing happens.
     */
    private void onServiceReady()
    {
        sipService = SipService.getInstance();
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null)
        {

            if (!isPass)
            {
                sipService.DeleteAllAccount();
            }

            if (LinphoneManager.getLc().getProxyConfigList().length > 0)
            {
                initProxyEvent();
            }
            else
            {
                if (!isPass)
                {
                    createAccount();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Can't connect to Lela Server", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Registers the current user with SipService, then sets isPass before calling onServiceReady
     * again; that order limits the recursion to one extra pass.
     */
    private void createAccount()
    {
        UserInfo u = BasicService.getInstance().currentUser;
        sipService.RegisterAccount(getApplicationContext(), u);
        isPass = true;
        onServiceReady();
    }

    /**
     * Fetches the user's last transaction on each resume. On success the object is stored as
     * BasicService.lastTransaction, and the response string is used as the interpreter's name in
     * the dialogs.
     */
    public void checkLastTransaction()
    {
        BasicService basicService = BasicService.getInstance();
        UserInfo u = basicService.currentUser;

        RestApiService.getLastTransaction(u, new RestApiCallBack()
        {
            @Override
            public void onSuccess(Boolean success, String response, Object object)
            {
                progress.dismiss();
                BasicService basicService = BasicService.getInstance();
                Transaction t = (Transaction) object;
                basicService.lastTransaction = t;
                showLastTransaction(t, response);
            }

            @Override
            public void onFail(Boolean success, String error)
            {
                progress.dismiss();
            }
        });
    }

    /**
     * Only two statuses show a dialog: Finish gives a payment dialog with just End, and Waiting
     * gives a call dialog, which can't be cancelled, with Recall and End. Any other status shows
     * nothing.
     */
    void showLastTransaction(final Transaction t, final String nameinter)
    {
        if (t.status.equals("Finish"))
        {
            final Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.last_payment_dialog);
            dialog.setTitle("Payment Information");
            TextView name = (TextView) dialog.findViewById(R.id.namerepay);
            TextView time = (TextView) dialog.findViewById(R.id.timerepay);
            TextView needlang = (TextView) dialog.findViewById(R.id.langrepay);
            TextView cate = (TextView) dialog.findViewById(R.id.caterepay);
            Button end = (Button) dialog.findViewById(R.id.endrepay);
            name.setText(nameinter);
            time.setText("Time: " + t.duration);

            // Language and category names are looked up by ID through BasicService.
            needlang.setText("Needed Language: " + BasicService.getInstance().GetLanguageByID(t.neededLang).getLanguage());
            cate.setText("Category:" + BasicService.getInstance().GetCategoryByID(t.cateID).categoryName);

            dialog.show();
            // End dismisses the dialog and opens the Payment screen for this transaction.
            end.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    onEndConvensation(t, nameinter);

                }
            });
        }
        else if (t.status.equals("Waiting"))
        {

            final Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.last_transaction_dialog);
            dialog.setTitle("Call Information");
            TextView name = (TextView) dialog.findViewById(R.id.namerecall);
            TextView time = (TextView) dialog.findViewById(R.id.timerecall);
            TextView needlang = (TextView) dialog.findViewById(R.id.langrecall);
            TextView cate = (TextView) dialog.findViewById(R.id.caterecall);
            Button recall = (Button) dialog.findViewById(R.id.recall);
            Button end = (Button) dialog.findViewById(R.id.endrecall);
            name.setText(nameinter);
            time.setText("Time: " + t.duration);

            needlang.setText("Needed Language: " + BasicService.getInstance().GetLanguageByID(t.neededLang).getLanguage());
            cate.setText("Category:" + BasicService.getInstance().GetCategoryByID(t.cateID).categoryName);

            dialog.show();
            recall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    // isRecall is set true here and false on End, so BasicService holds the user's
                    // last choice.
                    BasicService.getInstance().isRecall = true;
                    onRecall(t, nameinter);
                }
            });
            end.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    BasicService.getInstance().isRecall = false;
                    onEndConvensation(t, nameinter);
                }
            });
        }
    }

    //Enter creditcard when open

    void enterCreditcard(final Transaction t, final String nameinter)
    {
        // Shows the payment form as a dialog. The card is saved and the recall retried only when
        // checkValidData returns an empty string; otherwise its message is toasted and the dialog
        // stays open.
        final Dialog dialog = new Dialog(this, R.style.NoTitle);
        dialog.setContentView(R.layout.fragment_payment);
        final EditText cardNumber = (EditText) dialog.findViewById(R.id.edt_number);
        final EditText expireMonth = (EditText) dialog.findViewById(R.id.edt_expM);
        final EditText expireYear = (EditText) dialog.findViewById(R.id.edt_expY);
        final EditText zipcode = (EditText) dialog.findViewById(R.id.edt_zipcode);
        final EditText address = (EditText) dialog.findViewById(R.id.edt_address);
        Button updateButton = (Button) dialog.findViewById(R.id.btn_update);
        dialog.show();

        updateButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                String cardNum = cardNumber.getText().toString();
                String expM = expireMonth.getText().toString();
                String expY = expireYear.getText().toString();
                String zip = zipcode.getText().toString();
                String adrr = address.getText().toString();

                // Requires a live HomeFragment from its static getter.
                String error = HomeFragment.GetInstance().checkValidData(cardNum, expM, expY, zip, adrr);
                if (!error.equals(""))
                {
                    Toast.makeText(Home.this, error, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    CreditCard card = new CreditCard();
                    // The card is tagged with the current user's ID, which onRecall compares
                    // before reusing it.
                    card.userId = BasicService.getInstance().currentUser.userId;
                    card.cardNumber = cardNumber.getText().toString();
                    card.expiredMonth = Integer.parseInt(expireMonth.getText().toString());
                    card.expiredYear = Integer.parseInt(expireYear.getText().toString());
                    card.address = address.getText().toString();
                    card.zipcode = zipcode.getText().toString();
                    BasicService.getInstance().saveCreditCard(card, Home.this);
                    // onRecall loads the card from storage again and goes on to the recall when it
                    // matches the current user; the dialog is dismissed afterwards.
                    onRecall(t, nameinter);
                    dialog.dismiss();
                }
            }
        });

    }

    //Recall the interpreter, asking for a credit card first if none is saved for this user
    void onRecall(final Transaction t, final String nameinter)
    {
        // A stored card counts only if it belongs to the signed-in user; a missing card or one
        // left by another account sends the user to the entry dialog instead.
        CreditCard creditCard = BasicService.getInstance().loadCreditCard(this);
        if (creditCard != null && BasicService.getInstance().currentUser.userId == creditCard.userId)
        {
            // On success the transaction ID becomes current and Connecting starts with checkcall
            // 1. onEndConvensation sends the same extras with checkcall 0 to Payment, so that flag
            // tells the two paths apart.
            RestApiService.recall(t.transactionId, new RestApiCallBack()
            {
                @Override
                public void onSuccess(Boolean success, String response, Object object)
                {
                    BasicService.getInstance().currentTransactionID = t.transactionId;
                    Intent i = new Intent(Home.this, Connecting.class);
                    // Joining with an empty string turns userDES into its string form for the
                    // extra.
                    i.putExtra("extinter", "" + t.userDES);
                    i.putExtra("intername", nameinter);
                    i.putExtra("checkcall", 1);
                    startActivity(i);
                }

                @Override
                public void onFail(Boolean success, String error)
                {
                    Utils.showMessage(Home.this, "Cannot recall right now");
                }
            });
        }
        else
        {
            enterCreditcard(t, nameinter);
        }
    }

    //Tip Screen
    void onEndConvensation(final Transaction t, final String nameinter)
    {
        // Made current in BasicService before Payment starts, as on the recall path.
        BasicService.getInstance().currentTransactionID = t.transactionId;
        Intent tip = new Intent(this, Payment.class);
        tip.putExtra("extinter", "" + t.userDES);
        tip.putExtra("intername", nameinter);
        tip.putExtra("checkcall", 0);
        startActivity(tip);
    }

    /**
     * Gets call events from the core listener. It is set by RegisterLinPhoneCallBack and called
     * without a null check, so it must be registered before a call event arrives.
     */
    SipService.OnLinPhoneCallBack linePhoneCallback;

    public void RegisterLinPhoneCallBack(SipService.OnLinPhoneCallBack callBack)
    {
        this.linePhoneCallback = callBack;
    }

    /**
     * Last call reported by any callState event.
     */
    LinphoneCall mCall;
    Handler mHandler;

    /**
     * callState maps Linphone states to four callback methods: IncomingReceived to onIncoming,
     * OutgoingInit and OutgoingProgress to onOutgoing, Connected to onConnected, and CallEnd,
     * Error and CallReleased to onTernimalCall. Other states are only stored in mCall.
     */
    private void initProxyEvent()
    {
        mListener = new LinphoneCoreListenerBase()
        {
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State cstate, String message)
            {
                mCall = call;
                if (cstate == LinphoneCall.State.IncomingReceived)
                {
                    linePhoneCallback.onIncoming(mCall);
                }
                else if (cstate == LinphoneCall.State.OutgoingInit || cstate == LinphoneCall.State.OutgoingProgress)
                {
                    linePhoneCallback.onOutgoing(mCall);
                }
                else if (cstate == LinphoneCall.State.Connected)
                {
                    linePhoneCallback.onConnected(mCall);
                }
                else if (cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error
                        || cstate == LinphoneCall.State.CallReleased)
                {
                    linePhoneCallback.onTernimalCall();
                }
            }

            @Override
            public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy,
                                          LinphoneCore.RegistrationState state, String smessage)
            {
                if (LinphoneService.isReady())
                {
                    if (lc.getProxyConfigList() == null)
                    {

                    }
                    else if (lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().equals(proxy)
                            || lc.getDefaultProxyConfig() != null)
                    {

                    }

                }
            }

            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, final LinphoneChatMessage message)
            {

            }
        };
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null)
        {
            // Core settings are applied before the listener is added; a null core skips both the
            // settings and the attachment.
            lc.setIncomingTimeout(50);
            lc.setMaxCalls(3);
            lc.addListener(mListener);
        }
    }

    /**
     * Asks for confirmation. Yes stops HomeFragment's interonline handler and the online check
     * before logging out; No only closes the prompt.
     */
    public void onLogout()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:

                        HomeFragment.interonline.removeCallbacksAndMessages(null);
                        h.removeCallbacksAndMessages(null);
                        onDoLogout();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to logout?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();

    }

    /**
     * Both outcomes clear the saved credentials, open Splashscreen and finish this screen, so a
     * failed server call still signs the user out locally. Only success also overwrites the saved
     * card with an empty CreditCard.
     */
    public void onDoLogout()
    {
        UserInfo u = BasicService.getInstance().currentUser;
        RestApiService.customerLogout(u, new RestApiCallBack()
        {
            @Override
            public void onSuccess(Boolean success, String response, Object object)
            {
                BasicService.getInstance().SaveAcc("", "", Home.this);
                CreditCard delete = new CreditCard();
                BasicService.getInstance().saveCreditCard(delete, Home.this);
                Intent splashScreen = new Intent(Home.this, Splashscreen.class);
                startActivity(splashScreen);
                Home.this.finish();
            }

            @Override
            public void onFail(Boolean success, String error)
            {
                BasicService.getInstance().SaveAcc("", "", Home.this);
                Intent splashScreen = new Intent(Home.this, Splashscreen.class);
                startActivity(splashScreen);
                Home.this.finish();
            }
        });
    }

    /**
     * Waits in 30 ms sleeps until LinphoneService reports ready, then hands off to the UI thread;
     * an interrupt during sleep is rethrown as a RuntimeException.
     */
    private class ServiceWaitThread extends Thread
    {
        public void run()
        {
            while (!LinphoneService.isReady())
            {
                try
                {
                    sleep(30);
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // mHandler was created on the main thread in setupLinPhone, so onServiceReady runs on
            // the UI thread and not on this worker.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onServiceReady();
                }
            });
            // Cleared after posting, so a later setupLinPhone call creates a fresh handler.
            mHandler = null;
        }
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener
            implements
            ListView.OnItemClickListener
    {
        /**
         * The drawer position goes straight to displayView, so positions 0 to 3 open Home,
         * History, Help and Setting.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
            // display view for selected nav drawer item
            displayView(position);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        // Handle action bar actions click
        switch (item.getItemId()) {
            default:
                // No actions of its own; anything the toggle didn't consume falls to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /* *
     * Called when invalidateOptionsMenu() is triggered
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Reached through invalidateOptionsMenu from the drawer callbacks; it adds nothing to the
        // default behavior.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    private void displayView(int position)
    {
        // update the main content by replacing fragments
        Fragment fragment = null;

        // Positions 0 to 3 choose a fragment; any other value leaves fragment null and only logs
        // an error.
        switch (position)
        {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new HistoryFragment();
                break;
            case 2:
                fragment = new HelpFragment();
                break;
            case 3:
                fragment = new SettingFragment();
                break;
            default:
                break;
        }

        if (fragment != null)
        {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            // The title comes from navMenuTitles at the same position, and the setTitle here only
            // records it in mTitle.
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList_container);
        }
        else
        {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Only stores the value; super.setTitle is not called, so this method does not change the
        // window title shown.
        mTitle = title;
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed()
    {
        // Back is routed by the fragment now in frame_container. For example, from
        // ChangePassFragment one press opens the profile, a second opens Home, and two more
        // presses within 2000 ms leave the activity.
        Fragment f = getFragmentManager().findFragmentById(R.id.frame_container);

        if (f instanceof HomeFragment)
        {
            homeBackPressed();
        }
        else if (f instanceof ChangePassFragment || f instanceof PaymentFragment)
        {
            onViewProfile();
        }
        else
        {
            onViewHome();
        }
    }

    /**
     * The first press sets a flag and shows a toast. A second press before the 2000 ms reset runs
     * the default back action, which finishes the activity because no fragment transaction was
     * added to the back stack.
     */
    void homeBackPressed()
    {
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Opens the drawer container directly, without going through the toggle.
     */
    public void showMenu()
    {
        mDrawerLayout.openDrawer(mDrawerList_container);
    }

}
