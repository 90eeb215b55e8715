/*
 * Drives the slide-out side menu, the action bar and screen-to-screen moves for one legacy
 * activity. initialize must run first: it starts the background service once per process, builds
 * the stats bar, and hooks the slide button to MenuTrigger. On the first tap, MenuTrigger inflates
 * the menu; on every tap it flips nav_out and starts one animation on the navbar, the content and
 * the menu. MenuAnimationListener reads nav_out at the start and end of that animation to place
 * the views in an absolute layout, and moveContent shows the ad view only when the content sits at
 * x 0. Navigation by class goes to sign-in first when no user id is stored, and the wanted class
 * is kept in the static loginTarget.
 */
package com.talrito.CalorieCount.Controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.ConversionUtil;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.Activities.CalCampFeedActivity;
import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.notification.CalorieCountService;
import com.talrito.CalorieCount.v2.Activities.AccountPreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.AnalysisActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.MyCalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.PreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Activities.WeightLogActivity;
import com.google.ads.AdRequest;

import java.net.URLEncoder;
import java.util.Date;

public class NavigationController {
    /**
     * Request code for the gallery pick started from the picture dialog; the activity's result
     * handler must match it.
     */
    public static final int PICK_IMAGE = 100;
    /**
     * Static, so it outlives this controller. requiresLogin stores the requested class here before
     * redirecting to sign-in, and it stays null until the first redirect.
     */
    public static Class<?> loginTarget = null;
    /**
     * Height in dip taken off the menu height while adShown is true; 48 dip is 96 px at density
     * 2.0.
     */
    private static final int AD_HEIGHT = 48;
    /**
     * Static, so the service is started at most once per process, however many activities build a
     * controller.
     */
    private static Boolean serviceStarted = false;
    private MenuTrigger menuTrigger;
    private MenuAnimationListener animListener;
    private StatsBarController statsController;
    private Boolean adShown = false;
    /**
     * True while the menu is out. MenuTrigger flips it before starting the animation, so the
     * animation listener sees the state being moved to.
     */
    private Boolean nav_out = false;
    /**
     * Menu width; assigned to layout widths directly and also fed to dip for the closed menu's x
     * offset.
     */
    private int menuSize = 360;
    /**
     * Lets initialize refresh the stats when addActionbar ran before it, since addActionbar can
     * only refresh them once statsController exists.
     */
    private Boolean actionBarAdded = false;
    /**
     * Top offset of the content in dip, passed to moveContent as contentY.
     */
    private int NAV_HEIGHT = 44;
    /**
     * Id of the view that slides with the menu; moveContent and MenuTrigger look it up on every
     * use.
     */
    private int contentId;

    private AbstractCalorieCountLegacyActivity activity;

    public NavigationController(AbstractCalorieCountLegacyActivity activity) {
        this.activity = activity;
        animListener = new MenuAnimationListener();
        contentId = R.id.nav_content;
    }

    public void initialize() {
        initialize(false);
    }

    /**
     * suppressAd skips the ad unit setup; statsController is rebuilt on every call.
     */
    public void initialize(Boolean suppressAd) {
        if (!serviceStarted) {
            serviceStarted = true;
            Intent intent = new Intent(activity, CalorieCountService.class);
            activity.startService(intent);
        }

        statsController = StatsBarController.createController(activity);
        if (actionBarAdded) {
            statsController.updateStats(CalorieCountApplication.getInstance().getCurrentSelectedDate());
        }

        if (PurchaseManager.isPremiumInitialized()) {
            PurchaseManager.initializePremium(activity, null);
        }

        // The layout must contain the slide button, or setOnClickListener is called on null.
        ImageView slideButton = (ImageView) activity.findViewById(R.id.nav_slide_button);
        menuTrigger = new MenuTrigger();
        slideButton.setOnClickListener(menuTrigger);

        if (!suppressAd) {
            AdManager.initializeAdUnit(activity);
        }
    }

    public void initializeAdUnit(AdRequest request) {
        AdManager.initializeAdUnit(activity, request);
    }

    /**
     * Opens url in the in-app web view by posting a login form first, and logs the page as "web"
     * plus the url path, e.g. a path of /forums logs "web/forums". It goes through
     * navigate(intent, false), so an open menu is slid back in, unlike staticnavigateAuth.
     */
    public void navigateAuth(String url) {
        Uri target = Uri.parse(url);
        CalorieCountApplication.logAnalyticsPage("web" + target.getPath());

        Intent viewIntent = new Intent(activity, SaneWebViewActivity.class);

        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();

        // Every value is form-encoded; missing credentials become empty strings, and ret_page
        // carries the full target url to return to after login.
        String parameters = String.format("username=%1$s&password=%2$s&md5pw=1&process=login&ret_page=%3$s",
                URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.user", "")),
                URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.password", "")),
                URLEncoder.encode(url)
        );

        // posted, which keeps the credentials out of the address
        viewIntent.putExtra("url", "https://app.example/cc/iphone/login.php").putExtra("post", parameters);
        navigate(viewIntent, false);
    }

    public void navigate(String url) {
        Intent intent = new Intent(activity, SaneWebViewActivity.class);
        intent.putExtra("url", url);
        navigate(intent);
    }


    public void navigate(Intent intent) {
        navigate(intent, false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the task, the
     * activities above it are closed and it is brought forward rather than stacked again. After
     * starting, the current activity is either finished or, if the menu is out, the menu is slid
     * back in.
     */
    public void navigate(Intent intent, Boolean finishCurrent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        if(finishCurrent){
            activity.finish();
        }else if(nav_out){
            // A null view is enough because MenuTrigger.onClick never reads its argument.
            menuTrigger.onClick(null);
        }
    }


    public void navigateToPremium() {
        staticnavigateToPremium(activity);
    }

    public static void staticnavigateToPremium(Context context) {
        staticnavigateToPremium(context, false);
    }

    /**
     * fromSignup adds r=1 to the query, so the url ends in "messages?nn=1&r=1".
     */
    public static void staticnavigateToPremium(Context context, Boolean fromSignup) {
        String url = "https://app.example/calcamp/messages?nn=1";

        if (fromSignup) {
            url += "&r=1";
        }

        staticnavigateAuth(context, url);
    }

    /**
     * Same login post as navigateAuth, but usable from any Context; it starts the activity
     * directly and touches no menu state.
     */
    public static void staticnavigateAuth(Context context, String url) {
        Uri target = Uri.parse(url);
        CalorieCountApplication.logAnalyticsPage("web" + target.getPath());

        Intent viewIntent = new Intent(context, SaneWebViewActivity.class);

        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();

        String parameters = String.format("username=%1$s&password=%2$s&md5pw=1&process=login&ret_page=%3$s",
                URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.user", "")),
                URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.password", "")),
                URLEncoder.encode(url)
        );

        // posted, which keeps the credentials out of the address
        viewIntent.putExtra("url", "https://app.example/cc/iphone/login.php").putExtra("post", parameters);
        staticnavigate(context, viewIntent);
    }


    public static void staticnavigate(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * Does nothing before initialize has created menuTrigger, or while the activity is not in
     * front.
     */
    public void toggleMenu() {
        if (activity != null && activity.isInFront && menuTrigger != null) {
            menuTrigger.onClick(null);
        }
    }

    /**
     * Skips the CLEAR_TOP flag and the menu closing that navigate applies; the result comes back
     * to the activity's own result handler.
     */
    public void navigateForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void navigate(Class<?> target) {
        navigate(target, false);
    }

    /**
     * Goes to the requested class, or to sign-in when no user id is stored; in that case
     * requiresLogin has already saved target in loginTarget.
     */
    public void navigate(Class<?> target, Boolean finishCurrent) {
        // The check uses the exact class, so subclasses of the feed activity are still finished
        // when asked.
        if (activity.getClass() == CalCampFeedActivity.class) {
            //Don't close the feed view if it is open
            finishCurrent = false;
        }

        if (!requiresLogin(target)) {
            Intent intent = new Intent(activity, target);
            navigate(intent, finishCurrent);
        } else {
            Intent intent = new Intent(activity, SignInActivity.class);
            navigate(intent, finishCurrent);
        }
    }

    /**
     * Hides the logo and inflates the date strip. After the first inflate the stub is gone from
     * the hierarchy, so a second call finds null and only hides the logo.
     */
    public void addDates() {
        activity.findViewById(R.id.navigation_logo).setVisibility(View.GONE);

        ViewStub stub = (ViewStub) activity.findViewById(R.id.nav_dates_stub);
        if (stub != null) {
            stub.inflate();
        }
    }

    /**
     * Puts the action bar at the top of the content in one of three ways, chosen by the content
     * view type, then wires its buttons. Every nav_actionbar_* id and actionbar_stats_analysis
     * must exist afterwards, since their listeners are set without null checks.
     */
    public void addActionbar() {

        addDates();

        actionBarAdded = true;
        ViewGroup v = (ViewGroup) activity.findViewById(R.id.nav_content);
        if (v instanceof ListView) {
            View actionbar = activity.getLayoutInflater().inflate(R.layout.navigation_actionbar, null);
            ListView list = (ListView) v;
            // Added as a non-selectable header, so it scrolls with the list and does not act as a
            // list item.
            list.addHeaderView(actionbar, null, false);
        } else if (v instanceof ScrollView) {
            // A ScrollView holds one child, so the bar is inserted as that child's first view.
            ViewGroup scrollChild = (ViewGroup) v.getChildAt(0);
            View actionbar = activity.getLayoutInflater().inflate(R.layout.navigation_actionbar, null);
            scrollChild.addView(actionbar, 0);
        } else {
            // Any other content type needs an action bar stub in the layout.
            ViewStub actionbarStub = (ViewStub) activity.findViewById(R.id.nav_actionbar_stub);
            actionbarStub.inflate();
        }

        // One listener shared by all action bar buttons, dispatching on the clicked view's id;
        // unknown ids do nothing.
        View.OnClickListener actionListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.nav_actionbar_food:
                        navigate(FoodActivity.class);
                        break;
                    case R.id.nav_actionbar_activity:
                        navigate(ActivityLogActivity.class);
                        break;
                    case R.id.nav_actionbar_weight:
                        navigate(WeightLogActivity.class);
                        break;
                    case R.id.nav_actionbar_water:
                        navigate(WaterLogActivity.class);
                        break;
                    case R.id.nav_actionbar_remainingbutton:
                        showTargetCalDialog();
                        break;
                    case R.id.actionbar_stats_analysis:
                        navigate(AnalysisActivity.class);
                        break;
                    default:
                        break;
                }

            }

            // Shows the last known target calories, but leaves the layout's default text when that
            // value is zero or less; for example, 1800 is shown and 0 is not. Edit opens account
            // settings with edittarget set to true, while cancel, back or a touch outside just
            // close the dialog.
            private void showTargetCalDialog() {
                final Dialog d = new Dialog(activity);
                d.setContentView(R.layout.nav_remaining_layout);
                d.setTitle("Your Target Calorie goal is:");
                d.setCancelable(true);
                d.setCanceledOnTouchOutside(true);

                TextView remaining = (TextView) d.findViewById(R.id.nav_actionbar_remaining_textview);
                // statsController is set in initialize, so this dialog relies on initialize having
                // run.
                if (statsController.getLastKnownTargetCalories() > 0) {
                    remaining.setText(ConversionUtil.toString(statsController.getLastKnownTargetCalories()));
                }

                Button edit = (Button) d.findViewById(R.id.nav_actionbar_remaining_editbtn);
                edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();

                        Intent intent = new Intent(activity, AccountPreferenceActivity.class);
                        intent.putExtra("edittarget", true);
                        navigate(intent);
                    }
                });

                Button cxl = (Button) d.findViewById(R.id.nav_actionbar_remaining_cancelbtn);
                cxl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        };

        activity.findViewById(R.id.nav_actionbar_food).setOnClickListener(actionListener);
        activity.findViewById(R.id.nav_actionbar_activity).setOnClickListener(actionListener);
        activity.findViewById(R.id.nav_actionbar_weight).setOnClickListener(actionListener);
        activity.findViewById(R.id.nav_actionbar_water).setOnClickListener(actionListener);
        activity.findViewById(R.id.nav_actionbar_remainingbutton).setOnClickListener(actionListener);

        activity.findViewById(R.id.actionbar_stats_analysis).setOnClickListener(actionListener);

        // When initialize has not run yet, the refresh is left to it through actionBarAdded.
        if (statsController != null) {
            statsController.updateStats(CalorieCountApplication.getInstance().getCurrentSelectedDate());
        }
    }

    public Button addAction(String text, View.OnClickListener handler) {
        return addAction(text, Integer.MIN_VALUE, handler);
    }

    /**
     * Adds a button on the navbar's right, level with the slide button and below the red bar;
     * returns null and adds nothing when handler is null. Integer.MIN_VALUE means no background,
     * which keeps the default look at 38 dip high; any other value sets that resource as the
     * background, with 11 sp white text and a 35 dip height.
     */
    public Button addAction(String text, int bgResource, View.OnClickListener handler) {
        Button button = null;
        if (handler != null) {
            RelativeLayout navbar = (RelativeLayout) activity.findViewById(R.id.nav_menu_navbar);
            button = new Button(activity);
            button.setText(text);

            int bheight = 38;
            if (bgResource > Integer.MIN_VALUE) {
                button.setTextSize(11);
                button.setBackgroundResource(bgResource);
                button.setTextColor(Color.WHITE);
                bheight = 35;
            }

            button.setOnClickListener(handler);
            LayoutParams buttonParam = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, dip(bheight));
            buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            buttonParam.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_slide_button);
            buttonParam.addRule(RelativeLayout.BELOW, R.id.redbar);
            // 4 dip on the left, right and bottom, none on top.
            buttonParam.setMargins(dip(4), dip(0), dip(4), dip(4));
            button.setLayoutParams(buttonParam);
            navbar.addView(button);
        }

        return button;
    }

    /**
     * Hides the remove-ads entry when appropriate. It does nothing before initialize, and nothing
     * while the menu is not yet inflated, because the parent lookup then gives null.
     */
    public void bindAdView() {
        if (activity != null && menuTrigger != null) {
            menuTrigger.bindAdView(activity.findViewById(R.id.nav_menu_parent));
        }
    }

    public void updateStats(Date date) {
        if (statsController != null) {
            statsController.updateStats(date);
        }
    }

    /**
     * Returns true when the stored user id equals the sentinel default used for a missing key, and
     * in that case also records target in the static loginTarget.
     */
    private Boolean requiresLogin(Class<?> target) {
        Boolean required = false;

        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();

        if (prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue") == "com.talrito.caloriecount.android.api.emptyvalue") {
            required = true;
            loginTarget = target;
        }
        return required;
    }

    /**
     * Converts dip to pixels with the display density and truncates; for example, 35 dip at
     * density 1.5 is 52.5 and gives 52.
     */
    private int dip(int val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, activity.getResources().getDisplayMetrics());
    }


    /**
     * Places the content at contentX pixels and at contentY converted from dip, keeping its
     * current width so that sliding moves it instead of resizing it. The ad view is shown only
     * when contentX is 0, the menu-closed position.
     */
    private void moveContent(int contentX, int contentY, DisplayMetrics metrics) {


        View content = activity.findViewById(contentId);
        AbsoluteLayout.LayoutParams contentLayout = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, contentX, dip(contentY));
        contentLayout.width = content.getWidth();
        content.setLayoutParams(contentLayout);

        View adview = activity.findViewById(R.id.adView);
        if (adview != null) {
            if (contentX == 0) {
                adview.setVisibility(View.VISIBLE);
            } else {
                adview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click handler for the menu's TextView entries, mapping each id to a destination. Settings
     * complete and settings homepage both open PreferenceActivity, the avatar and the user name
     * both open the picture dialog, and the forum opens signed in through navigateAuth. Unlisted
     * ids do nothing.
     */
    private class MenuNavigationHandler implements OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.nav_menu_calcamp_feed:
                    navigate(CalorieCampActivity.class);
                    break;
                case R.id.nav_menu_calcamp_my:
                    navigate(MyCalorieCampActivity.class);
                    break;
                case R.id.nav_menu_calcamp_submit:
                    navigate(SubmitReportActivity.class);
                    break;
                case R.id.nav_menu_calcamp_avatar_link:
                case R.id.nav_menu_calcamp_username:
                    showPictureSelectionDialog();
                    break;
                case R.id.nav_menu_log_food:
                    navigate(FoodActivity.class);
                    break;
                case R.id.nav_menu_log_activity:
                    navigate(ActivityLogActivity.class);
                    break;
                case R.id.nav_menu_log_weight:
                    navigate(WeightLogActivity.class);
                    break;
                case R.id.nav_menu_log_water:
                    navigate(WaterLogActivity.class);
                    break;
                case R.id.nav_menu_log_analysis:
                    navigate(AnalysisActivity.class);
                    break;
                case R.id.nav_menu_account_settings:
                    navigate(AccountPreferenceActivity.class);
                    break;
                case R.id.nav_menu_account_settings_complete:
                    navigate(PreferenceActivity.class);
                    break;
                case R.id.nav_menu_account_settings_homepage:
                    navigate(PreferenceActivity.class);
                    break;
                case R.id.nav_menu_account_more:
                    navigate(MoreSettingsActivity.class);
                    break;
                case R.id.nav_menu_social_forum:
                    String url = "https://app.example/forums?ns=1&utm_medium=android&utm_source=android&utm_campaign=forums";
                    navigateAuth(url);
                    break;
            }

        }

        /**
         * Item order comes from the picSelection array. Index 0 opens the gallery with PICK_IMAGE,
         * index 1 opens the camera with the activity's capture request code, and any other index
         * does nothing; results go to the activity.
         */
        private void showPictureSelectionDialog() {
            String[] items = activity.getResources().getStringArray(R.array.picSelection);

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.pic_selection_title)
                    .setCancelable(true)
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                activity.startActivityForResult(intent, PICK_IMAGE);
                            } else if (which == 1) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                activity.startActivityForResult(intent, AbstractCalorieCountLegacyActivity.CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE);
                            }
                        }
                    })
                    .show();

        }
    }

    /**
     * Opens and closes the menu. The first call inflates the menu stub and sets it up; after that,
     * each call made while the menu view exists flips nav_out and runs one slide animation on the
     * navbar, the content and the menu.
     */
    private class MenuTrigger implements OnClickListener, OnTouchListener {
        private Boolean menuInitialized = false;

        @Override
        public void onClick(View v) {

            if (activity != null) {
                if (!menuInitialized) {

                    View stub = activity.findViewById(R.id.nav_menu_stub);

                    // Set before inflating, so if the inflate or the parent lookup comes back
                    // null, setup is not tried again on later taps.
                    menuInitialized = true;
                    ViewGroup scroll = (ViewGroup) ((ViewStub) stub).inflate();

                    if (scroll == null) {
                        return;
                    }

                    OnClickListener clickListener = new MenuNavigationHandler();

                    ViewGroup menuParent = (ViewGroup) scroll.findViewById(R.id.nav_menu_parent);

                    if (menuParent == null) {
                        return;
                    }

                    int menuCount = menuParent.getChildCount();
                    for (int i = 0; i < menuCount; i++) {
                        View menuitem = menuParent.getChildAt(i);

                        // Exact class match: only plain TextView children get the handler, so
                        // subclasses such as Button are skipped.
                        if (menuitem != null && menuitem.getClass() == TextView.class) {
                            menuitem.setOnClickListener(clickListener);
                        }
                    }

                    // The details are also fetched from the API only when updateProfileDetails
                    // returns true.
                    Boolean needsToUpdate = activity.updateProfileDetails();
                    if (needsToUpdate) {
                        activity.updateProfileDetailsFromAPI();
                    }

                    // Runs the end-of-animation placement once with nav_out still false, which
                    // moves the new menu to its closed position off the left edge before the first
                    // slide.
                    animListener.onAnimationEnd(null);

                    bindAdView(menuParent);
                }

                View view = activity.findViewById(R.id.nav_menu);

                if (view != null) {
                    View content = activity.findViewById(contentId);
                    View navbar = activity.findViewById(R.id.nav_menu_navbar);

                    if (activity instanceof AbstractCalorieCountActivity) {
                        activity.hideKeyboard(content);
                    }

                    Animation menuanim;
                    // Picked from the state before the flip: closed gives the slide-out animation,
                    // open gives slide-in.
                    if (!nav_out) {
                        menuanim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_slide_out);
                    } else {
                        menuanim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_slide_in);
                    }
                    menuanim.setAnimationListener(animListener);

                    // Flipped before the animation starts, so onAnimationStart and onAnimationEnd
                    // already see the target state.
                    nav_out = !nav_out;

                    // The same Animation object and listener serve all three views.
                    navbar.startAnimation(menuanim);
                    content.startAnimation(menuanim);
                    view.startAnimation(menuanim);
                }
            }
        }

        /**
         * Hides the remove-ads entry and its icon when ads are not to be shown or there is no
         * network connection. Otherwise they are left as the layout has them; nothing is made
         * visible here.
         */
        public void bindAdView(View menuParent) {
            if (menuParent != null) {
                TextView adview = (TextView) menuParent.findViewById(R.id.nav_menu_account_settings_remove_ads);

                Boolean shouldShowAd = AdManager.shouldShowAd();
                if (!shouldShowAd || !CalorieCountApplication.hasNetworkConnection()) {
                    if (adview != null) {
                        adview.setVisibility(View.GONE);
                    }
                    View adviewicon = menuParent.findViewById(R.id.nav_menu_account_settings_remove_ads_icon);
                    if (adviewicon != null) {
                        adviewicon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent arg1) {
            onClick(view);
            return true;
        }

    }

    public interface OnActionHandler {
        void onClick();
    }

    /**
     * Positions the menu, navbar and content in the absolute layout around each slide; both
     * callbacks read nav_out, which MenuTrigger has already set to the target state.
     */
    private class MenuAnimationListener implements AnimationListener {

        private int menuHeight = 0;
        private DisplayMetrics metrics = null;

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Open puts the menu at 0 and the navbar and content at menuSize. Closed puts the menu at
         * -(menuSize + 1) converted from dip, one step past its own width, and the navbar and
         * content at 0; with menuSize 360 at density 2.0, that is -722 px. MenuTrigger also calls
         * this directly with null.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            getMetrics();

            int menuX = 0;
            int contentX = menuSize;

            int contentY = NAV_HEIGHT;

            if (!nav_out) {
                menuX = 0 - (menuSize + 1);
                contentX = 0;
            }

            AbsoluteLayout.LayoutParams menuLayout = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, dip(menuX), 0);

            View menu = activity.findViewById(R.id.nav_menu);

            menuLayout.width = menuSize;
            menu.setLayoutParams(menuLayout);

            AbsoluteLayout.LayoutParams navbarLayout = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentX, 0);
            View navbar = activity.findViewById(R.id.nav_menu_navbar);
            navbar.setLayoutParams(navbarLayout);

            moveContent(contentX, contentY, metrics);
        }


        @Override
        public void onAnimationStart(Animation animation) {
            getMetrics();

            int menuX = 0;
            if (nav_out) {
                menuX = 0 - (menuSize + 1);
            }

            // For example, a 1280 px tall screen at density 2.0 with an ad gives 1280 - 96 = 1184.
            menuHeight = metrics.heightPixels;
            if (adShown) {
                menuHeight -= dip(AD_HEIGHT);
            }

            View menu = activity.findViewById(R.id.nav_menu);


            if (menu != null) {
                // The 350 dip width given here is replaced by menuSize on the next line.
                AbsoluteLayout.LayoutParams menuLayout = new AbsoluteLayout.LayoutParams(dip(350), LayoutParams.FILL_PARENT, menuX, 0);

                menuLayout.width = menuSize;
                menuLayout.height = menuHeight;
                menu.setLayoutParams(menuLayout);
            }

            moveContent(0, NAV_HEIGHT, metrics);
        }

        /**
         * Reads the display metrics on the first call only; later calls reuse the cached object.
         */
        private void getMetrics() {

            if (metrics == null) {
                metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(
                        metrics);
            }

        }

    }
}
