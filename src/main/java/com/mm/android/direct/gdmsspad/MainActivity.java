/*
 * Runs the app's main screen: one fragment container under a title bar, plus a side menu that
 * slides in from the left. The left title button shows and hides that menu. Each menu row is a map
 * keyed by "id". A tap on a row either swaps the menu's contents (main menu, settings menu or the
 * loaded function list) or swaps the page through replaceFragment. The page being shown is kept in
 * currentFunctionId, which the adapter uses to disable that page's row. Fragments report back
 * through handleFragmentEvent. Activity results turn scanned codes into password reset requests
 * and unlocked push events into the push page.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.policy.PolicyEntry;
import com.mm.policy.PolicyManager;
import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.emap.EMapFragment;
import com.mm.android.direct.gdmsspad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.list.ChannelDataProvider;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.task.LoadFileTask;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.android.direct.gdmsspad.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.push.PushFragment;
import com.mm.android.direct.gdmsspad.utility.FunctionMenuLoader;
import com.mm.android.direct.gdmsspad.utility.SdcardUtil;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.password.ResetPasswordTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.logic.utility.PreferenceUtils;
import com.mm.logic.utility.UIUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Listens for the result of a password reset request, and takes events posted by its fragments
 * through IEventHandler.
 */
public class MainActivity extends BaseFragmentActivity
  implements ResetPasswordTask.OnResetResponseListener, IEventHandler
{
  /**
   * Set to the running activity by initState and cleared again in onDestroy.
   */
  public static MainActivity instance = null;

  private View functionListView;
  private ListView functionList;
  private FunctionAdapter menuAdapter;
  private List<Map<String, Object>> menuItems;
  /**
   * Id of the page now in the fragment container. Its menu row is drawn disabled, and tapping that
   * row again only closes the menu.
   */
  private int currentFunctionId;
  private Handler handler = new Handler();
  /**
   * True while the side menu is on screen. hideMenu does nothing when it is false, and the back
   * key and title button use it to choose between hiding and showing the menu.
   */
  private boolean menuOpen = false;
  private int state;
  private View popupBg;
  private View freezeView;
  private int lastSelected;
  private Activity activity;
  private GuidePreferences activityHelper;

  private boolean noAnswerCall;
  private Animation hideAnimation;
  private long lastBackPressTime = 0L;

  private void confirmResetPolicy()
  {
    // The dialog cannot be cancelled from outside, so the user has to pick confirm or cancel. Only
    // confirm resets the policies.
    new AlertDialog.Builder(this).setMessage(R.string.more_clear_country_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton) {
        Log.i("nxw", "policy reset");
        // All policies are reset first, and then every policy entry is set to state 2.
        INameSolution.instance().resetAllPolicy();
        removeAllDevices();
        dialog.cancel();
      }
    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
      }
    }).show();
  }

  private void removeAllDevices()
  {
    // Walks the full entry list from PolicyManager and sets state 2 on each entry by its id. An
    // empty list leaves nothing to change.
    List policys = PolicyManager.getInstance().getEntries();
    for (int i = 0; i < policys.size(); ++i)
    {
      PolicyManager.getInstance().setState(((PolicyEntry)policys.get(i)).getId(), 2);
    }
  }

  public View titleLayout;
  private TextView titleCenter;
  private ImageView titleRight;
  private ImageView titleRightExtra;
  private Animation showAnimation;

  private void confirmExit()
  {
    // Exits only if the user confirms. Dismissing the dialog keeps the app running.
    showConfirmAndCancelDialog(this, R.string.common_msg_exit_app, new CommonAlertDialog.OnDialogClickListener()
    {
      public void onClick(CommonAlertDialog dialog, int which)
      {
        MainActivity.this.exitApp();
      }
    });
  }

  private void exitApp()
  {
    // The live preview and playback singletons release their resources before the SDK is cleaned
    // up below.
    if (LivePreviewFragment.instance != null) {
      LivePreviewFragment.instance.releaseResources();
    }

    if (PlaybackFragment.instance != null) {
      PlaybackFragment.instance.release();
    }

    // The push service is stopped only while it is not in the middle of pushing.
    if ((PushTestService.instance != null) && (!PushTestService.pushing)) {
      PushTestService.instance.stopSelf();
    }

    DeviceLoginManager.getInstance().stopAll();

    INameSolution.instance().stopPreLoginService();

    // Cleanup of INetSDK comes after device logins and the pre-login service have stopped. finish
    // and System.exit(0) then end the activity and the whole process.
    INetSDK.Cleanup();
    finish();
    System.exit(0);
  }

  public static MainActivity getInstance()
  {
    if (instance == null) {
      instance = new MainActivity();
    }
    return instance;
  }

  private void handleScanResult(Intent intentResult)
  {
    // Shows a wait dialog that cannot be cancelled. onResetResponse hides it when the reset task
    // reports back.
    showProgressDialog(R.string.common_msg_wait, false);
    // The "request" extra holds the scanned serial, which is logged and sent to the reset task
    // along with the fixed "Plus" argument.
    String sn = intentResult.getStringExtra("request");
    Log.i("nxw_scan_result", sn);

    new ResetPasswordTask(this, sn.toString(), "Plus").execute(new String[0]);
  }

  private void showPushNotification(String msg, int pushType)
  {
    // These flags come from the intent that started the activity. Either one skips the password
    // prompt.
    boolean fromForeground = getIntent().getBooleanExtra("status_foreground", false);
    boolean fromBackground = getIntent().getBooleanExtra("status_background", false);
    SharedPreferences preferences = getSharedPreferences("dss_password", 0);

    String password = preferences.getString("password", null);
    int mode = preferences.getInt("isOpen", 0);

    // The push page opens at once unless protection is on ("isOpen" equal to 1) and neither flag
    // is set. For example, mode 1 with both flags false sends the event to DialogActivity with
    // request code 115. onActivityResult then shows the push page or exits the app.
    if ((mode != 1) || (fromForeground) || (fromBackground))
    {
      Bundle bundle = new Bundle();
      bundle.putBoolean("isPushEvent", true);
      bundle.putString("msg", msg);
      bundle.putInt("pushType", pushType);
      showPushFragment(bundle);
    }
    else
    {
      // Password protection is on: ask for the password before showing the push event
      Intent intent = new Intent();
      intent.putExtra("type", 8);
      intent.putExtra("password", password);
      intent.putExtra("msg", msg);
      intent.putExtra("pushType", pushType);
      intent.setClass(getApplicationContext(), DialogActivity.class);
      startActivityForResult(intent, 115);
    }
  }

  private void showLivePreview(Bundle bundle)
  {
    // The title bar is shown first, because playback and local files hide it when they open.
    showTitleBar();
    Fragment fragment = new LivePreviewFragment();
    if (bundle != null) {
      fragment.setArguments(bundle);
    }
    replaceFragment(fragment);
  }

  private void initState()
  {
    this.activity = this;
    instance = this;
    this.activityHelper = GuidePreferences.getInstance(this.activity);
    // The menu width sets how far the slide animations travel.
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.common_menu_widrh);
    // Loads the function list from FunctionMenuLoader and puts the home row at the top. This is
    // the list the menu shows at startup.
    this.menuItems = FunctionMenuLoader.load(getApplicationContext());
    addHomeMenuItem();

    // Both slides take 300 ms. The delayed menu swaps below wait the same 300 ms so they run after
    // the hide animation ends. For a menu 300 px wide, the show animation moves X from -300 to 0
    // and the hide animation moves it from 0 to -300.
    this.showAnimation = new TranslateAnimation(-menuWidth, 0.0F, 0.0F, 0.0F);
    this.showAnimation.setDuration(300L);
    this.hideAnimation = new TranslateAnimation(0.0F, -menuWidth, 0.0F, 0.0F);
    this.hideAnimation.setDuration(300L);
  }

  private void addHomeMenuItem() {
    // Puts an entry with id -1 at position 0. The adapter draws it as the home row, and the click
    // listener treats it as a switch to the main menu.
    if (this.menuItems != null) {
      Map messurfaceItem = new HashMap();
      messurfaceItem.put("id", -1);
      Map map = new HashMap();
      map.put("id", 0);
      this.menuItems.add(0, messurfaceItem);
    }
  }

  /**
   * Clears the list and then assigns a freshly loaded one. The adapter reads the menuItems field
   * each time, so it sees the new list after notifyDataSetChanged.
   */
  private void reloadMenu() {
    if (this.menuItems != null) {
      this.menuItems.clear();
      this.menuItems = FunctionMenuLoader.load(getApplicationContext());
      addHomeMenuItem();
    }
  }

  /**
   * Builds the settings menu: the home row at the top, then ids 21 to 24 (password protection,
   * password reset, help and about). Each row carries the string and drawable it shows.
   */
  private void buildSettingMenu() {
    if (this.menuItems != null) {
      this.menuItems.clear();
      Resources res = getResources();

      Map messurfaceItem = new HashMap();
      messurfaceItem.put("id", -1);

      Map passwordSettingItem = new HashMap();
      passwordSettingItem.put("id", 21);
      passwordSettingItem.put("title", res.getString(R.string.local_cfg_pwd_protect));
      passwordSettingItem.put("image", R.drawable.menu_password_settings_n);

      Map pictureSharingItem = new HashMap();
      pictureSharingItem.put("id", 22);
      pictureSharingItem.put("title", res.getString(R.string.more_reset_pwd));
      pictureSharingItem.put("image", R.drawable.menu_body_password_reset_n);
     
      Map helpItem = new HashMap();
      helpItem.put("id", 23);
      helpItem.put("title", res.getString(R.string.fun_help));
      helpItem.put("image", R.drawable.menu_body_help_n);

      Map aboutItem = new HashMap();
      aboutItem.put("id", 24);
      aboutItem.put("title", res.getString(R.string.help_title_about));
      aboutItem.put("image", R.drawable.menu_body_about_n);

      this.menuItems.add(0, messurfaceItem);
      this.menuItems.add(passwordSettingItem);
      this.menuItems.add(pictureSharingItem);
      this.menuItems.add(helpItem);
      this.menuItems.add(aboutItem);
    }
  }

  /**
   * Builds the three-row main menu: camera (11), door (12) and more (13). It has no home row, and
   * the adapter draws an arrow on each of these rows.
   */
  private void buildMainMenu() {
    if (this.menuItems != null) {
      this.menuItems.clear();
      Resources res = getResources();

      Map cameraItem = new HashMap();
      cameraItem.put("id", 11);
      cameraItem.put("title", res.getString(R.string.mian_menu_camera));
      cameraItem.put("image", R.drawable.menu_body_livepreview_n);

      Map doorItem = new HashMap();
      doorItem.put("id", 12);
      doorItem.put("title", res.getString(R.string.mian_menu_door));
      doorItem.put("image", R.drawable.menu_body_door_n);

      Map moreItem = new HashMap();
      moreItem.put("id", 13);
      moreItem.put("title", res.getString(R.string.fun_more));
      moreItem.put("image", R.drawable.menu_body_more_n);

      this.menuItems.add(cameraItem);
      this.menuItems.add(doorItem);
      this.menuItems.add(moreItem);
    }
  }

  private void initViews()
  {
    // Must run after setContentView, because every view here is found by id in that layout.
    initTitleBar();
    initFunctionList();
    this.popupBg = findViewById(R.id.popWindow_bg);
    this.freezeView = findViewById(R.id.freeze_view);
  }

  private void initTitleBar() {
    this.titleLayout = findViewById(R.id.title_layout);
    this.titleCenter = ((TextView)this.titleLayout.findViewById(R.id.title_center));
    this.titleRight = ((ImageView)this.titleLayout.findViewById(R.id.title_right));
    this.titleRightExtra = ((ImageView)this.titleLayout.findViewById(R.id.title_right_ex));

    ImageView leftImage = (ImageView)this.titleLayout.findViewById(R.id.title_left);
    leftImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        MainActivity.this.onTitleLeftClick(v);
      }
    });
  }

  private void showMenu()
  {
    if (LivePreviewFragment.instance != null) {
      // Hides the live preview's channel list before the menu slides over it.
      LivePreviewFragment.instance.hideChannelList();
    }
    this.functionListView.startAnimation(this.showAnimation);
    this.functionListView.setVisibility(0);
    // Brought to the front so the menu sits above the fragment container. Keep-screen-on is set
    // while the menu is open.
    this.functionListView.bringToFront();
    this.functionListView.setKeepScreenOn(true);
    this.menuOpen = true;
  }

  private void initFunctionList()
  {
    this.functionListView = findViewById(R.id.function_list_view);
    this.functionList = ((ListView)findViewById(R.id.function_list));
    this.menuAdapter = new FunctionAdapter(getApplicationContext());
    this.functionList.setAdapter(this.menuAdapter);
    this.functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that come too quickly after the last one are ignored.
        if (UIUtility.isFastDoubleClick()) {
          return;
        }
        // The id is read from menuItems by position, because the adapter's getItem returns null.
        int itemId = ((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue();

        // Home row: slides the menu out, blocks taps on the list, and after the 300 ms animation
        // fills it with the main menu and slides it back in.
        if (itemId == -1) {
          MainActivity.this.hideMenu();
          MainActivity.this.functionList.setEnabled(false);
          MainActivity.this.handler.postDelayed(new Runnable(){
            public void run() {
              MainActivity.this.buildMainMenu();
              MainActivity.this.functionList.setEnabled(true);
              MainActivity.this.menuAdapter.notifyDataSetChanged();
              MainActivity.this.showMenu();
            }
          }
          , 300L);
          return;
        }

        // Camera row: after the hide animation, the function list is loaded again. The page
        // changes only if a settings page (21 to 25) is on screen. In every other case the current
        // page stays.
        if (itemId == 11) {
          MainActivity.this.hideMenu();
          MainActivity.this.functionList.setEnabled(false);
          MainActivity.this.handler.postDelayed(new Runnable()
          {
            public void run()
            {
              MainActivity.this.reloadMenu();
              MainActivity.this.functionList.setEnabled(true);
              MainActivity.this.menuAdapter.notifyDataSetChanged();
            }
          }
          , 300L);

          // Only switch back to live preview when a settings page is currently shown
          if ((MainActivity.this.currentFunctionId != 21 && MainActivity.this.currentFunctionId != 22 && MainActivity.this.currentFunctionId != 23 && MainActivity.this.currentFunctionId != 24 && MainActivity.this.currentFunctionId != 25)) {
            return;
          }
          // Turns the tap into the live preview id so it falls through to case 1. For example,
          // tapping camera while help (23) is open sets currentFunctionId to 1 and shows live
          // preview.
          itemId = 1;
        }
        else if (itemId == 12) {
          MainActivity.this.hideMenu();
          MainActivity.this.handler.postDelayed(new Runnable(){
            public void run() {
              MainActivity.this.startActivity(new Intent(MainActivity.this, DoorActivity.class));
              // Starts the door screen and finishes this activity, once the menu has finished
              // hiding.
              MainActivity.this.finish();
            }
          }
          , 300L);
          return;
        }
        else if (itemId == 13) {
          // More row: swaps in the settings menu after the hide animation and shows the menu
          // again. The current page is not changed.
          MainActivity.this.hideMenu();
          MainActivity.this.functionList.setEnabled(false);
          MainActivity.this.handler.postDelayed(new Runnable()
          {
            public void run() {
              MainActivity.this.buildSettingMenu();
              MainActivity.this.functionList.setEnabled(true);
              MainActivity.this.menuAdapter.notifyDataSetChanged();
              MainActivity.this.showMenu();
            }
          }
          , 300L);
          return;
        }
        else if (itemId == 0) {
          return;
        }

        // Tapping the page that is already shown just closes the menu.
        if (MainActivity.this.currentFunctionId == itemId) {
          MainActivity.this.hideMenu();
          return;
        }

        // Ids 22 and 25 open a scanner or a dialog, not a page. currentFunctionId keeps the old
        // page, and the menu is hidden at once without animation. Because menuOpen is now false,
        // the hideMenu call at the end does nothing.
        if ((itemId == 22) || (itemId == 25)) {
          MainActivity.this.functionListView.setVisibility(4);
          MainActivity.this.menuOpen = false;
        }
        else
        {
          MainActivity.this.currentFunctionId = itemId;
          MainActivity.this.menuAdapter.notifyDataSetChanged();
        }

        // Ids 9 and 23 both open help. An id with no case here changes only currentFunctionId and
        // then closes the menu.
        switch (itemId) {
        case 1:
          MainActivity.this.showLivePreview(null);
          break;
        case 9:
          MainActivity.this.showHelp();
          break;
        case 2:
          MainActivity.this.openPlayback();
          break;
        case 3:
          MainActivity.this.openDeviceManager();
          break;
        case 4:
          MainActivity.this.openLocalFiles();
          break;
        case 5:
          MainActivity.this.openEMap();
          break;
        case 6:
          MainActivity.this.openFavorites();
          break;
        case 7:
          MainActivity.this.showPushFragment(null);
          break;
        case 8:
          MainActivity.this.openLocalSettings();
          break;
        case 21:
          MainActivity.this.openPasswordProtection();
          break;
        case 22:
          MainActivity.this.requestCameraForPwdReset();
          break;
        case 23:
          MainActivity.this.showHelp();
          break;
        case 24:
          MainActivity.this.showAbout();
          break;
        case 25:
          MainActivity.this.confirmResetPolicy();
        }

        // Closing the menu here also reloads the function list after 300 ms when the new page id
        // is between 1 and 9.
        MainActivity.this.hideMenu();
      }
    });
    this.functionListView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Taps on the menu's container that the list itself does not handle close the menu.
        if (MainActivity.this.menuOpen)
          MainActivity.this.hideMenu();
      }
    });
  }

  private void openPlayback() {
    // Playback opens only if an SD card is mounted and has enough free space. Otherwise a toast
    // explains why and the page stays as it is.
    if (!SdcardUtil.isSdCardMounted()) {
      showToast(R.string.common_msg_no_sdcard);
    }
    else if (!SdcardUtil.hasEnoughStorage()) {
      showToast(R.string.common_msg_sdcard_full);
    }
    else
    {
      hideTitleBar();
      Fragment fragment = (Fragment)new PlayBackTabFragment();
      replaceFragment(fragment);
    }
  }

  private void openDeviceManager()
  {
    showTitleBar();
    this.titleCenter.setText(getString(R.string.fun_dev_manage));
    Fragment fragment = new DeviceManagerFragment();
    replaceFragment(fragment);
  }

  private void openLocalFiles() {
    hideTitleBar();
    Fragment fragment = new LocalFileFragment();
    Bundle bundle = new Bundle();
    // The module key "CCTV" is the same value onResume saves as the in-memory position.
    bundle.putString("LocalFileModule", "CCTV");
    fragment.setArguments(bundle);
    replaceFragment(fragment);
  }

  private void openEMap() {
    showTitleBar();
    Fragment fragment = new EMapFragment();
    replaceFragment(fragment);
  }

  private void openFavorites() {
    showTitleBar();
    Fragment fragment = new FavoriteManagerFragment();
    replaceFragment(fragment);
  }

  private void openLocalSettings() {
    showTitleBar();
    this.titleCenter.setText(getString(R.string.fun_local_config));
    Fragment fragment = new LocalSettingFragment();
    replaceFragment(fragment);
  }

  private void openPasswordProtection() {
    showTitleBar();
    this.titleCenter.setText(getString(R.string.local_cfg_pwd_protect));
    Fragment fragment = new PasswordProtectionFragment();
    replaceFragment(fragment);
  }

  private void requestCameraForPwdReset() {
    // Only a granted camera permission does anything. Denial and closing are ignored.
    HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback()
    {
      public void onClose() {
      }
      public void onFinish() {
      }
      public void onDeny(String permissionName, int permissionCode) {
      }
      // Camera permission granted: open the scanner for the reset request
      public void onGuarantee(String permissionName, int permissionCode) {
        Intent intent = new Intent();
        // Request code 124 is matched in onActivityResult, which passes the scanned result to
        // handleScanResult.
        intent.putExtra("type", "resetPwd");
        intent.setClass(MainActivity.this, CaptureActivity.class);
        MainActivity.this.startActivityForResult(intent, 124);
      }
    });
  }

  public void setState(int state) {
    this.state = state;
  }

  public void onResetResponse(int resetCode, String sn)
  {
    hideProgressDialog();
    // Result code 1 means success. Any other code shows the failure toast with the serial added in
    // parentheses.
    if (resetCode == 1) {
      showToast(R.string.more_reset_request_success);
    }
    else
      showToast(getString(R.string.more_reset_request_failed) + "(" + sn + ")");
  }

  public void showPushFragment(Bundle bundle)
  {
    showTitleBar();
    // Marks the push page (id 7) as current so its row is disabled. The bundle can be null when
    // the page is opened from the menu.
    this.currentFunctionId = 7;
    this.menuAdapter.notifyDataSetChanged();
    Fragment fragment = new PushFragment();
    fragment.setArguments(bundle);
    replaceFragment(fragment);
  }

  public void replaceFragment(Fragment fragment) {
    // Both extra title icons are set invisible on every page change, so the incoming fragment has
    // to show the ones it uses.
    this.titleRight.setVisibility(4);
    this.titleRightExtra.setVisibility(4);
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction ft = manager.beginTransaction();
    ft.replace(R.id.main_fragment, fragment);
    // commitAllowingStateLoss lets the swap go through even after the activity state is saved, for
    // example from onActivityResult or a delayed runnable.
    ft.commitAllowingStateLoss();
  }

  public void hideMenu()
  {
    if (this.menuOpen)
    {
      // When a page from the function list (ids 1 to 9) is current, the full list is loaded again
      // after the 300 ms hide. Opening the menu later then shows that list, not the main or
      // settings menu.
      if (this.currentFunctionId >= 1 && this.currentFunctionId <= 9)
      {
        this.handler.postDelayed(new Runnable()
        {
          public void run()
          {
            MainActivity.this.reloadMenu();
            MainActivity.this.menuAdapter.notifyDataSetChanged();
          }
        }
        , 300L);
      }
      this.functionListView.startAnimation(this.hideAnimation);
      this.functionListView.setVisibility(4);
      this.menuOpen = false;
    }
  }

  public void setLastSelected(int lastSelected) {
    this.lastSelected = lastSelected;
  }

  public void showHelp()
  {
    showTitleBar();
    this.titleCenter.setText(getString(R.string.fun_help));
    Fragment fragment = new HelpFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    replaceFragment(fragment);
  }

  public void showAbout()
  {
    showTitleBar();
    this.titleCenter.setText(getString(R.string.help_title_about));
    Fragment fragment = new AboutFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    replaceFragment(fragment);
  }

  public void onPopupShow()
  {
    showPopupBg();
  }

  public void onPopupDismiss()
  {
    hidePopupBg();
  }

  public void showPopupBg() {
    if (this.popupBg != null)
      this.popupBg.setVisibility(0);
  }

  public void hidePopupBg()
  {
    // Uses GONE (8) here, while the popup is shown with VISIBLE (0).
    if ((this.popupBg != null) && (this.popupBg.getVisibility() == 0))
      this.popupBg.setVisibility(8);
  }

  public void hideTitleBar()
  {
    this.titleLayout.setVisibility(8);
  }

  public void showTitleBar() {
    this.titleLayout.setVisibility(0);
  }

  public void handleFragmentEvent(int what, Bundle data, int fragmentId) {
    Message msg = new Message();

    // Events 2 and 3 show the progress dialog with the text in "str". Only event 3 takes the
    // "cancelable" flag from the bundle, and both do nothing when data is null. Event 4 dismisses
    // the dialog.
    switch (what) {
    case 3:
      if (data != null) {
        UIUtility.showProgressDialog(this.activity, data.getString("str"), data.getBoolean("cancelable", false));
      }break;
    case 4:
      UIUtility.dismissProgressDialog();
      break;
    case 2:
      if (data != null) {
    	  UIUtility.showProgressDialog(this.activity, data.getString("str"), false);
      }break;
    case 5:
    // Events 5 and 1004 switch to live preview, marking id 1 as current and passing the event's
    // bundle on as fragment arguments.
    case 1004:
      this.currentFunctionId = 1;
      this.menuAdapter.notifyDataSetChanged();
      showLivePreview(data);
      break;
    case 39:
      break;
    case 40:
      break;
    case 1006:
      // Event 1006 puts the freeze overlay in front of everything, and 1007 removes it with GONE.
      this.freezeView.setVisibility(0);
      this.freezeView.bringToFront();
      break;
    case 1007:
      this.freezeView.setVisibility(8);
      break;
    default:
      // Any other event becomes a Message with the same what and data, and goes to the fragment
      // whose id the caller passed.
      BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(fragmentId);
      msg.what = what;
      msg.setData(data);
      fragment.handleMessege(msg);
    }
  }

  public int getState()
  {
    return this.state;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 124 comes from the scanner started for password reset. A null result intent, such as
    // a cancelled scan, is ignored.
    if ((requestCode == 124) && (data != null))
    {
      handleScanResult(data);
    }

    if (requestCode == 115)
    {
      // -1 is RESULT_OK from the password dialog: the push event is shown. Any other result closes
      // the activity and ends the process.
      if (resultCode == -1) {
        String msg = data.getStringExtra("msg");
        int pushType = data.getIntExtra("pushType", 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", pushType);
        showPushFragment(bundle);
      } else {
        finish();
        System.exit(0);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The layout is set before initViews, and initState runs before initViews because the adapter
    // counts menuItems.
    setContentView(R.layout.main_center_layout);
    Log.i("info", "onCreate");
    ChannelDataProvider.getInstance(this).init(this);
    initState();
    initViews();
    // In guest mode the push service is started if it is not already running.
    if ((PushTestService.instance == null) && (AppConfig.getInstance().isGuestMode())) {
      Intent intent = new Intent();
      intent.setClass(this, PushTestService.class);
      startService(intent);
    }

    // A true boolean "type" extra means the launch came from a push notification. That
    // notification is cancelled and the event goes through the password check.
    if (getIntent().getBooleanExtra("type", false))
    {
      NotificationManager mNotificationManager = (NotificationManager)getSystemService("notification");

      mNotificationManager.cancel(com.mm.android.direct.gdmsspad.utility.UIUtility.getNotificationId(this));
      String msg = getIntent().getStringExtra("msg");
      int pushType = getIntent().getIntExtra("pushType", 0);
      this.noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
      // A no-answer call is shown as push type 3, whatever type the intent carries.
      showPushNotification(msg, this.noAnswerCall ? 3 : pushType);
    }
    else {
      showLivePreview(null);
      this.currentFunctionId = 1;
    }
    // The flag is removed from the stored intent once handled, so it is not read again as a
    // pending notification.
    getIntent().removeExtra("type");

    // Starts loading the local file list in the background.
    new LoadFileTask(LocalFileManager.getInstance(this), null).execute(new Integer[0]);
  }

  public void onDestroy()
  {
    super.onDestroy();
    instance = null;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    // Key code 4 is the back key. It always counts as handled: it closes the menu if open, or else
    // lets the current fragment take it. If the fragment declines, the user is asked whether to
    // exit.
    if (keyCode == 4) {
      if (this.menuOpen) {
        hideMenu();
      }
      else if (!BaseFragment.onBackKeyDown()) {
        confirmExit();
      }
      result = true;
    }
    else
    {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  protected void onNewIntent(Intent intent) {
    Log.d("fragement", "onNewIntent");
    super.onNewIntent(intent);
    // The new intent is stored so the getIntent calls below read it, not the one from launch.
    setIntent(intent);
    ChannelDataProvider.getInstance(this).init(this);
    hideMenu();

    // Intents marked "VIP", or without the notification flag, stop here once the menu is closed.
    if ((getIntent().getBooleanExtra("VIP", false)) || (!getIntent().getBooleanExtra("type", false)))
    {
      return;
    }

    NotificationManager mNotificationManager = (NotificationManager)getSystemService("notification");

    mNotificationManager.cancel(com.mm.android.direct.gdmsspad.utility.UIUtility.getNotificationId(this));
    String msg = getIntent().getStringExtra("msg");
    int pushType = getIntent().getIntExtra("pushType", 0);
    this.noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);

    Bundle bundle = new Bundle();
    bundle.putBoolean("isPushEvent", true);
    bundle.putString("msg", msg);
    bundle.putInt("pushType", this.noAnswerCall ? 3 : pushType);
    // Unlike the launch path, a notification arriving while the activity exists opens the push
    // page directly, with no password check.
    showPushFragment(bundle);
  }

  protected void onResume()
  {
    super.onResume();
    // Saves "CCTV" as the in-memory position, the same module key local files are opened with.
    PreferenceUtils.saveInMemoryPosition(getApplicationContext(), "CCTV");
  }

  public void onTitleLeftClick(View v) {
    if (UIUtility.isFastDoubleClick()) {
      return;
    }

    // Toggles the menu. Fast repeated taps were already dropped above.
    if (this.menuOpen)
      hideMenu();
    else
      showMenu();
  }

  /**
   * Draws the current menuItems as menu rows. The click listener reads ids straight from menuItems
   * by position, so getItem and getItemId are not used.
   */
  class FunctionAdapter extends BaseAdapter
  {
    private LayoutInflater inflater;

    public FunctionAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
      return MainActivity.this.menuItems.size();
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0L;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
      ViewHolder holder = null;

      if (view == null)
      {
        view = this.inflater.inflate(R.layout.function_item, null);
        holder = new ViewHolder();
        holder.description = ((TextView)view.findViewById(R.id.device_item_desc));
        holder.divider = ((TextView)view.findViewById(R.id.line));
        holder.icon = ((ImageView)view.findViewById(R.id.device_icon));
        holder.arrow = ((ImageView)view.findViewById(R.id.device_arrow));
        holder.container = view.findViewById(R.id.function_item_layout);
        view.setTag(holder);
      }
      else {
        holder = (ViewHolder)view.getTag();
      }
      // Recycled rows may come from the blank id 0 row, so description and icon are made visible
      // again and the arrow is set both ways.
      holder.description.setVisibility(0);
      holder.icon.setVisibility(0);
      // Ids 11, 12 and 13 (camera, door, more) get an arrow. All other rows hide it with GONE.
      if ((((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() == 11) || (((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() == 12) || (((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() == 13))
      {
        holder.arrow.setVisibility(0);
      }
      else {
        holder.arrow.setVisibility(8);
      }
      // The home row (-1) gets a fixed label and icon. An id 0 row is left blank but keeps its
      // space, because INVISIBLE is used.
      if (((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() == -1)
      {
        holder.description.setText(R.string.fun_home);
        holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);
      }
      else if (((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() == 0)
      {
        holder.description.setVisibility(4);
        holder.icon.setVisibility(4);
        holder.divider.setVisibility(4);
      }
      else
      {
        holder.description.setText(((Map)MainActivity.this.menuItems.get(position)).get("title").toString());
        // The "image" value holds a drawable resource id. It is turned back into an int through
        // its string form.
        holder.icon.setBackgroundResource(Integer.valueOf(((Map)MainActivity.this.menuItems.get(position)).get("image").toString()).intValue());

        holder.divider.setVisibility(4);

        // The row whose id matches currentFunctionId is disabled, along with its icon and text, so
        // it draws in its disabled state. Every other row is enabled again, which matters for
        // recycled rows.
        if (((Integer)((Map)MainActivity.this.menuItems.get(position)).get("id")).intValue() != MainActivity.this.currentFunctionId) {
          holder.container.setEnabled(true);
          holder.icon.setEnabled(true);
          holder.description.setEnabled(true);
        } else {
          holder.container.setEnabled(false);
          holder.icon.setEnabled(false);
          holder.description.setEnabled(false);
        }
      }

      return view;
    }

    /**
     * Holds the row's child views in the row's tag, so they are looked up by id only when the row
     * is first inflated.
     */
    class ViewHolder
    {
      TextView description;
      TextView divider;
      ImageView icon;
      ImageView arrow;
      View container;

      ViewHolder()
      {
      }
    }
  }
}
