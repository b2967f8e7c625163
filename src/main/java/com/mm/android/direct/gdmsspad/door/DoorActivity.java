/*
 * Hosts the door-station side of the app: a title bar, a slide-in side menu and one content
 * container whose fragment changes as menu entries are picked. The menu is a single list of maps,
 * refilled with one of three sets of rows. The home set holds ids 11-13, the door set holds -21
 * and 21-24, and the settings set holds -21 and 31-34. Clicks go through the item listener, which
 * refills or hides the list after the 300 ms slide animation and then opens a page with
 * showFunction or a settings helper. currentMenuId links the click handler, hideMenu and the
 * adapter, which disables the entry of the page on screen. onCreate and onNewIntent choose the
 * first page from intent extras, and scan and password-dialog results come back through
 * onActivityResult.
 */
package com.mm.android.direct.gdmsspad.door;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.policy.PolicyEntry;
import com.mm.policy.PolicyManager;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceManageFragment;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.gdmsspad.door.eventmassage.EventMessageStore;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.list.ChannelDataProvider;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.password.ResetPasswordTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.logic.utility.PreferenceUtils;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays"})
public class DoorActivity extends BaseFragmentActivity implements ResetPasswordTask.OnResetResponseListener, IEventHandler {
    // Set to the running activity in onCreate, so fragments and other classes can call back into
    // it.
    public static DoorActivity instance = null;
    private Fragment currentFragment;
    // Id of the menu entry whose page is on screen: 21-24 for door pages or 31-34 for settings
    // pages. The adapter greys this entry out, and hideMenu and the click handler use it to choose
    // which rows to restore.
    private int currentMenuId;
    private View functionListLayout;
    private ListView functionList;
    private DoorMenuAdapter menuAdapter;
    // Each row is a map with an "id" Integer and, for ordinary entries, a "title" String and an
    // "image" drawable resource id; the adapter reads these keys by name.
    private List<Map<String, Object>> menuItems;
    // True while the side menu is slid in; showMenu sets it, hideMenu clears it, and the back key
    // and title-left click branch on it.
    private boolean menuShown = false;
    private View popWindowBg;
    private Animation showAnimation;
    private Animation hideAnimation;
    private View freezeView;
    private RelativeLayout titleLayout;
    private TextView titleCenterText;
    private ImageView titleLeftImage;
    private ImageView titleCenterImage;
    private ImageView titleRightImage;
    // Created with the activity, so its Runnables run on the looper of the thread that built it;
    // all the 300 ms delayed menu swaps are posted here.
    private Handler handler = new Handler();

    // Returns the instance recorded by onCreate; if none has been recorded yet, a new object is
    // made with the constructor and kept in the static field.
    public static DoorActivity getInstance() {
        if (instance == null) {
            instance = new DoorActivity();
        }
        return instance;
    }

    // Toggles the side menu, ignoring a click that UIUtility reports as a fast double click.
    public void onTitleLeftClick(View view) {
        if (!UIUtility.isFastDoubleClick()) {
            if (this.menuShown) {
                hideMenu();
            } else {
                showMenu();
            }
        }
    }

    // Adapter over menuItems; getCount reads the list directly, so menuItems must exist before
    // this adapter is attached, and every refill must be followed by notifyDataSetChanged.
    class DoorMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DoorMenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return menuItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Reuses the row view through its ViewHolder tag, then styles it by the row's "id". -1 and
         * -21 show the fixed home label and icon, and 0 hides the text and icon to make a blank
         * row. Any other id shows the stored title and image; the image is an Integer resource id,
         * read back through toString and Integer.valueOf.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DoorActivity.DoorMenuAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.function_item, null);
                holder = new ViewHolder();
                holder.desc = ((TextView) convertView.findViewById(R.id.device_item_desc));
                holder.line = ((TextView) convertView.findViewById(R.id.line));
                holder.icon = ((ImageView) convertView.findViewById(R.id.device_icon));
                holder.arrow = ((ImageView) convertView.findViewById(R.id.device_arrow));
                holder.layout = convertView.findViewById(R.id.function_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.desc.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            // Only the entries of the top-level menu lead into a submenu
            if ((((Integer) menuItems.get(position).get("id")).intValue() == 11) || (((Integer) menuItems.get(position).get("id")).intValue() == 12) || (((Integer) menuItems.get(position).get("id")).intValue() == 13)) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            if (((Integer) menuItems.get(position).get("id")).intValue() == -1) {
                holder.desc.setText(R.string.fun_home);
                holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);
            } else if (((Integer) menuItems.get(position).get("id")).intValue() == -21) {
                holder.desc.setText(R.string.fun_home);
                holder.icon.setBackgroundResource(R.drawable.menu_body_home_n);
            } else if (((Integer) menuItems.get(position).get("id")).intValue() == 0) {
                holder.desc.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.desc.setText(menuItems.get(position).get("title").toString());
                holder.icon.setBackgroundResource(Integer.valueOf(menuItems.get(position).get("image").toString()).intValue());
                holder.line.setVisibility(View.INVISIBLE);
                // The entry of the page currently shown is disabled
                if (((Integer) menuItems.get(position).get("id")).intValue() != currentMenuId) {
                    holder.layout.setEnabled(true);
                    holder.icon.setEnabled(true);
                    holder.desc.setEnabled(true);
                } else {
                    holder.layout.setEnabled(false);
                    holder.icon.setEnabled(false);
                    holder.desc.setEnabled(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView desc;
            TextView line;
            ImageView icon;
            ImageView arrow;
            View layout;

            ViewHolder() {
            }
        }
    }

    // Called with the result of the QR scan started by resetPassword. It shows a non-cancelable
    // wait dialog, then runs ResetPasswordTask on the scanned "request" text; the task reports
    // back through onResetResponse, which closes that dialog.
    private void handleScanResult(Intent data) {
        showProgressDialog(R.string.common_msg_wait, false);
        String request = data.getStringExtra("request");
        Log.i("nxw_scan_result", request);
        new ResetPasswordTask(this, request.toString(), "Plus").execute(new String[0]);
    }

    // Only when the "dss_password" preferences have isOpen equal to 1 does this open
    // DialogActivity in mode 8 with the stored password. The answer returns to onActivityResult
    // under request code 115.
    private void checkPasswordDialog(String msg) {
        SharedPreferences passwordPrefs = getSharedPreferences("dss_password", 0);
        String password = passwordPrefs.getString("password", null);
        if (passwordPrefs.getInt("isOpen", 0) == 1) {
            Intent intent = new Intent();
            intent.putExtra("type", 8);
            intent.putExtra("password", password);
            intent.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, 115);
        }
    }

    // Maps a page id to a new fragment: 1 door preview, 2 device management, 3 local files tagged
    // with module "DOOR", 4 event messages; any other id yields null, which showFunction then
    // ignores.
    private BaseFragment createFragment(int id) {
        BaseFragment fragment;
        if (id == 1) {
            showTitleBar();
            fragment = new DoorPreviewFragment();
            this.titleRightImage.setVisibility(View.INVISIBLE);
        } else if (id == 2) {
            showTitleBar();
            fragment = new DoorDeviceManageFragment();
        } else if (id == 3) {
            hideTitleBar();
            LocalFileFragment localFileFragment = new LocalFileFragment();
            fragment = localFileFragment;
            Bundle args = new Bundle();
            args.putString("LocalFileModule", "DOOR");
            localFileFragment.setArguments(args);
        } else {
            fragment = id == 4 ? new DoorMessageFragment() : null;
        }
        return fragment;
    }

    // Asks for confirmation and only shuts the whole app down through exitApp if the user
    // confirms.
    private void showExitConfirm() {
        showConfirmAndCancelDialog(this, R.string.common_msg_exit_app, new CommonAlertDialog.OnDialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                exitApp();
            }
        });
    }

    // Both slides move the menu by its own width from the left edge over 300 ms; the click handler
    // waits the same 300 ms before swapping rows. This also creates menuItems with the door rows,
    // so it must run before initViews builds the adapter.
    private void initAnimations() {
        int menuWidth = getResources().getDimensionPixelOffset(R.dimen.common_menu_widrh);
        showAnimation = new TranslateAnimation(-menuWidth, 0.0F, 0.0F, 0.0F);
        showAnimation.setDuration(300L);
        hideAnimation = new TranslateAnimation(0.0F, -menuWidth, 0.0F, 0.0F);
        hideAnimation.setDuration(300L);
        menuItems = new ArrayList<>();
        fillMainMenu();
    }

    // Door menu: a home row (-21) at the top followed by preview 21, device management 22, local
    // files 23 and events 24. It does nothing if menuItems has not been created yet.
    private void fillMainMenu() {
        if (menuItems != null) {
            menuItems.clear();
            Map<String, Object> homeItem = new HashMap<>();
            homeItem.put("id", -21);
            new HashMap<String, Object>().put("id", 0);
            menuItems.add(0, homeItem);
            Resources resources = getResources();
            Map<String, Object> previewItem = new HashMap<>();
            previewItem.put("id", 21);
            previewItem.put("title", resources.getString(R.string.fun_preview));
            previewItem.put("image", R.drawable.main_menu_livepreview);
            Map<String, Object> deviceItem = new HashMap<>();
            deviceItem.put("id", 22);
            deviceItem.put("title", resources.getString(R.string.fun_dev_manage));
            deviceItem.put("image", R.drawable.main_menu_device);
            Map<String, Object> localFileItem = new HashMap<>();
            localFileItem.put("id", 23);
            localFileItem.put("title", resources.getString(R.string.fun_local_files));
            localFileItem.put("image", R.drawable.main_menu_localfile);
            Map<String, Object> eventItem = new HashMap<>();
            eventItem.put("id", 24);
            eventItem.put("title", resources.getString(R.string.fun_event_list));
            eventItem.put("image", R.drawable.main_menu_pushconfig);
            menuItems.add(previewItem);
            menuItems.add(deviceItem);
            menuItems.add(localFileItem);
            menuItems.add(eventItem);
        }
    }

    // Settings menu: the same -21 home row, then password protection 31, password reset 32, help
    // 33 and about 34.
    private void fillSettingsMenu() {
        if (menuItems != null) {
            menuItems.clear();
            Resources resources = getResources();
            Map<String, Object> homeRow = new HashMap<>();
            homeRow.put("id", -21);
            Map<String, Object> passwordRow = new HashMap<>();
            passwordRow.put("id", 31);
            passwordRow.put("title", resources.getString(R.string.local_cfg_pwd_protect));
            passwordRow.put("image", R.drawable.menu_password_settings_n);
            Map<String, Object> resetRow = new HashMap<>();
            resetRow.put("id", 32);
            resetRow.put("title", resources.getString(R.string.more_reset_pwd));
            resetRow.put("image", R.drawable.menu_body_password_reset_n);
            Map<String, Object> helpRow = new HashMap<>();
            helpRow.put("id", 33);
            helpRow.put("title", resources.getString(R.string.fun_help));
            helpRow.put("image", R.drawable.menu_body_help_n);
            Map<String, Object> aboutRow = new HashMap<>();
            aboutRow.put("id", 34);
            aboutRow.put("title", resources.getString(R.string.help_title_about));
            aboutRow.put("image", R.drawable.menu_body_about_n);
            menuItems.add(0, homeRow);
            menuItems.add(passwordRow);
            menuItems.add(resetRow);
            menuItems.add(helpRow);
            menuItems.add(aboutRow);
        }
    }

    // Top-level menu with no home row: camera 11, door 12 and more 13, the three ids the adapter
    // marks with an arrow.
    private void fillHomeMenu() {
        if (menuItems != null) {
            menuItems.clear();
            Resources resources = getResources();
            Map<String, Object> cameraRow = new HashMap<>();
            cameraRow.put("id", 11);
            cameraRow.put("title", resources.getString(R.string.mian_menu_camera));
            cameraRow.put("image", R.drawable.menu_body_livepreview_n);
            Map<String, Object> doorRow = new HashMap<>();
            doorRow.put("id", 12);
            doorRow.put("title", resources.getString(R.string.mian_menu_door));
            doorRow.put("image", R.drawable.menu_body_door_n);
            Map<String, Object> moreRow = new HashMap<>();
            moreRow.put("id", 13);
            moreRow.put("title", resources.getString(R.string.fun_more));
            moreRow.put("image", R.drawable.menu_body_more_n);
            menuItems.add(cameraRow);
            menuItems.add(doorRow);
            menuItems.add(moreRow);
        }
    }

    // Releases device logins, stops the pre-login service and cleans up the network SDK before
    // finishing. System.exit(0) then ends the whole process, not just this activity.
    private void exitApp() {
        DeviceLoginManager.getInstance().release();
        INameSolution.instance().stopPreLoginService();
        INetSDK.Cleanup();
        finish();
        System.exit(0);
    }

    private void showPasswordProtection() {
        showTitleBar();
        this.titleCenterText.setText(getString(R.string.local_cfg_pwd_protect));
        this.titleRightImage.setVisibility(View.INVISIBLE);
        showTitleBar();
        replaceFragment(new PasswordProtectionFragment(), R.id.content);
    }

    // Opens the scanner in "resetPwd" mode; its result comes back to onActivityResult with request
    // code 124 and is passed on to handleScanResult.
    private void resetPassword() {
        Intent intent = new Intent();
        intent.putExtra("type", "resetPwd");
        intent.setClass(this, CaptureActivity.class);
        startActivityForResult(intent, 124);
    }

    // On confirm, it resets every name-resolution policy and then marks every policy entry through
    // resetAllDevices; cancel only closes the dialog.
    private void showResetPolicyDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.more_clear_country_confirm).setCancelable(false).
        setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("nxw", "policy reset");
                INameSolution.instance().resetAllPolicy();
                resetAllDevices();
                dialog.cancel();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    // Walks every entry returned by PolicyManager and sets its state to 2; an empty list returns
    // at once.
    private void resetAllDevices() {
        List entries = PolicyManager.getInstance().getEntries();
        for (int i = 0; ; i++) {
            if (i >= entries.size()) {
                return;
            }
            PolicyManager.getInstance().setState(((PolicyEntry) entries.get(i)).getId(), 2);
        }
    }

    // Wires the menu list and its click routing. Menu-switch entries (11, 12, 13, -21) hide the
    // menu, disable the list and refill it 300 ms later so the swap happens after the slide-out.
    // For -21 and 13 the menu then slides back in with the new rows. Page entries fall through to
    // the shared code at the end.
    private void initFunctionList() {
        functionListLayout = findViewById(R.id.function_list_view);
        functionList = ((ListView) findViewById(R.id.function_list));
        menuAdapter = new DoorMenuAdapter(getApplicationContext());
        functionList.setAdapter(menuAdapter);
        functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UIUtility.isFastDoubleClick()) {
                    // Ids 11 to 13 and -21 change menus, 0 is the blank spacer, and the rest open
                    // pages.
                    int menuId = (Integer) menuItems.get(position).get("id");
                    if (menuId == 11) {
                        hideMenu();
                        DoorActivity.this.handler.postDelayed(new Runnable() {
                            public void run() {
                                // Leaves the door side: starts MainActivity after the slide-out
                                // and finishes this activity.
                                startActivity(new Intent(DoorActivity.this, MainActivity.class));
                                finish();
                            }
                        }, 300L);
                    } else {
                        if (menuId == 12) {
                            hideMenu();
                            functionList.setEnabled(false);
                            DoorActivity.this.handler.postDelayed(new Runnable() {
                                public void run() {
                                    fillMainMenu();
                                    functionList.setEnabled(true);
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }, 300L);
                            // Coming back from a settings page opens the preview
                            if ((currentMenuId != 31) && (currentMenuId != 32) && (currentMenuId != 33) && (currentMenuId != 34) && (currentMenuId != 35)) {
                                return;
                            }
                            // Example: with currentMenuId 33 (help), picking door (12) rewrites
                            // menuId to 21, so the code below opens the preview page in addition
                            // to restoring the door rows.
                            menuId = 21;
                        } else {
                            if (menuId == -21) {
                                hideMenu();
                                functionList.setEnabled(false);
                                DoorActivity.this.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        fillHomeMenu();
                                        functionList.setEnabled(true);
                                        menuAdapter.notifyDataSetChanged();
                                        showMenu();
                                    }
                                }, 300L);
                                return;
                            }
                            if (menuId == 13) {
                                hideMenu();
                                functionList.setEnabled(false);
                                DoorActivity.this.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        fillSettingsMenu();
                                        functionList.setEnabled(true);
                                        menuAdapter.notifyDataSetChanged();
                                        showMenu();
                                    }
                                }, 300L);
                                return;
                            }
                            if (menuId == 0) {
                                return;
                            }
                        }
                        // Choosing the page already shown only closes the menu.
                        if (currentMenuId == menuId) {
                            hideMenu();
                        } else {
                            // 32 and 35 are not recorded as the current page. Instead the menu is
                            // hidden at once without animation and menuShown is cleared, so the
                            // hideMenu call below does nothing for them.
                            if ((menuId != 32) && (menuId != 35)) {
                                currentMenuId = menuId;
                                menuAdapter.notifyDataSetChanged();
                            } else {
                                functionListLayout.setVisibility(View.INVISIBLE);
                                menuShown = false;
                            }
                            switch (menuId) {
                                case 21:
                                    showFunction(1, null);
                                    break;
                                case 22:
                                    showFunction(2, null);
                                    break;
                                case 23:
                                    showFunction(3, null);
                                    break;
                                case 24:
                                    showFunction(4, null);
                                    break;
                                case 31:
                                    showPasswordProtection();
                                    break;
                                case 32:
                                    resetPassword();
                                    break;
                                case 33:
                                    showHelp();
                                    break;
                                case 34:
                                    showAbout();
                                    break;
                                case 35:
                                    showResetPolicyDialog();
                                    break;
                                default:
                                    break;
                            }
                            hideMenu();
                        }
                    }
                }
            }
        });
        // A tap on the menu's background area closes the open menu.
        functionListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (menuShown) {
                    hideMenu();
                }
            }
        });
    }

    // Closes the preview's device list if a preview fragment exists, then slides the menu in and
    // raises it above the content. It also keeps the screen on while this layout is shown.
    private void showMenu() {
        if (DoorPreviewFragment.instance != null) {
            DoorPreviewFragment.instance.hideDeviceList();
        }
        functionListLayout.startAnimation(showAnimation);
        functionListLayout.setVisibility(View.VISIBLE);
        functionListLayout.bringToFront();
        functionListLayout.setKeepScreenOn(true);
        menuShown = true;
    }

    // Ids 1 to 3 set the centre title text; any other id leaves the text as it was and only makes
    // the left menu button visible.
    public void updateTitle(int id) {
        if (this.titleLeftImage != null)
            this.titleLeftImage.setVisibility(View.VISIBLE);
        switch (id) {
            case 1:
                this.titleCenterText.setText(getResources().getString(R.string.fun_preview));
                return;
            case 2:
                this.titleCenterText.setText(getResources().getString(R.string.fun_dev_manage));
                return;
            case 3:
                this.titleCenterText.setText(getResources().getString(R.string.fun_event_list));
                return;
            default:
                return;
        }
    }

    // Builds the page for the id and applies a non-null bundle as its arguments; this replaces any
    // arguments createFragment set, such as the local-file module tag. It then swaps it into
    // R.id.content and updates the title. A null fragment from an unknown id leaves the screen
    // unchanged.
    public void showFunction(int id, Bundle bundle) {
        Fragment fragment = createFragment(id);
        showTitleBar();
        if (fragment != null) {
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            replaceFragment(fragment, R.id.content);
            updateTitle(id);
            setCurrentFragment(fragment);
        }
    }

    @Override
    public void onResetResponse(int result, String msg) {
        hideProgressDialog();
        if (result == 1) {
            showToast(R.string.more_reset_request_success);
        } else {
            showToast(getString(R.string.more_reset_request_failed) + "(" + msg + ")");
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    // Uses commitAllowingStateLoss so pages can be swapped from onNewIntent or onActivityResult
    // even after the state has been saved, without throwing; such a change can be lost if the
    // activity is later restored.
    public void replaceFragment(Fragment fragment, int containerViewId) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(containerViewId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    // Opens help in the content container with empty arguments and the right title icon hidden.
    public void showHelp() {
        showTitleBar();
        titleCenterText.setText(getString(R.string.fun_help));
        titleRightImage.setVisibility(View.INVISIBLE);
        HelpFragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        replaceFragment(fragment, R.id.content);
    }

    public void showAbout() {
        showTitleBar();
        titleCenterText.setText(getString(R.string.help_title_about));
        titleRightImage.setVisibility(View.INVISIBLE);
        showTitleBar();
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        replaceFragment(fragment, R.id.content);
    }

    // Binds the title bar views and the overlays, then sets up the menu list. The centre image and
    // text get listeners that do nothing, and the left image toggles the menu.
    public void initViews() {
        this.titleLayout = ((RelativeLayout) findViewById(R.id.title));
        this.titleCenterText = ((TextView) findViewById(R.id.title_center));
        this.titleCenterImage = ((ImageView) findViewById(R.id.title_center_image));
        this.titleCenterImage.setVisibility(View.GONE);
        this.titleCenterImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
        this.titleLeftImage = ((ImageView) findViewById(R.id.title_left_image));
        this.titleLeftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onTitleLeftClick(view);
            }
        });
        this.titleRightImage = ((ImageView) findViewById(R.id.title_right_image));
        this.titleCenterImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.titleCenterText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.popWindowBg = findViewById(R.id.popWindow_bg);
        this.freezeView = findViewById(R.id.freeze_view);
        initFunctionList();
    }

    // Does nothing unless the menu is open. When the current page is a door page (21-24), the door
    // rows are restored 300 ms later, after the slide-out, so a menu left on the home or settings
    // set reopens on the door set.
    public void hideMenu() {
        if (menuShown) {
            if ((currentMenuId == 21) || (currentMenuId == 22) || (currentMenuId == 23) || (currentMenuId == 24)) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fillMainMenu();
                        menuAdapter.notifyDataSetChanged();
                    }
                }, 300L);
            }
            functionListLayout.startAnimation(hideAnimation);
            functionListLayout.setVisibility(View.INVISIBLE);
            menuShown = false;
        }
    }

    public void hideTitleBar() {
        titleLayout.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    public void showPopWindowBg() {
        if (popWindowBg != null) {
            popWindowBg.setVisibility(View.VISIBLE);
        }
    }

    // Dispatches events sent by fragments. 1006 and 1007 show and hide the freeze overlay, and 5
    // and 1004 switch to the preview page with the given bundle. Any other id is wrapped in a
    // Message and forwarded to the BaseFragment currently in the container with that view id.
    public void handleFragmentEvent(int msgId, Bundle bundle, int id) {
        switch (msgId) {
            case 1006:
                freezeView.setVisibility(View.VISIBLE);
                freezeView.bringToFront();
                break;
            case 1007:
                freezeView.setVisibility(View.GONE);
                break;
            case 5:
            case 1004:
                currentMenuId = 21;
                menuAdapter.notifyDataSetChanged();
                showFunction(1, bundle);
                break;
            default:
                BaseFragment fragment = (BaseFragment) this.getSupportFragmentManager().findFragmentById(id);
                Message message = new Message();
                message.what = msgId;
                message.setData(bundle);
                fragment.handleMessege(message);
                break;
        }
    }

    public void hidePopWindowBg() {
        if ((popWindowBg != null) && (popWindowBg.getVisibility() == View.VISIBLE)) {
            popWindowBg.setVisibility(View.GONE);
        }
    }

    // Request 124 carries the scan result for a password reset. Separately, for any request, a
    // canceled result (code 0) that carries "noinputpwd" closes the activity.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 124) && (data != null)) {
            handleScanResult(data);
        }
        if ((resultCode == 0) && (data != null) && (data.getBooleanExtra("noinputpwd", false))) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // The order matters: initAnimations creates menuItems before initViews attaches the adapter
    // that reads it. "NoAnswerCall", true when absent, opens the preview page; false opens the
    // event messages page, and the intent extras are passed to that page. The hideMenu call here
    // only acts if the menu is already open.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.door_activity);
        ChannelDataProvider.getInstance(this).init(this);
        initAnimations();
        initViews();
        boolean status = getIntent().getBooleanExtra("NoAnswerCall", true);

        Bundle bundle = getIntent().getExtras();
        if (status) {
            showFunction(1, bundle);
            currentMenuId = 21;
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        } else {
            showFunction(4, bundle);
            currentMenuId = 24;
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
        hideMenu();

        boolean type = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        boolean status_foreground = getIntent().getBooleanExtra("status_foreground", false);
        boolean status_background = getIntent().getBooleanExtra("status_background", false);

        // For a notification launch, the part of "msg" before the first "::" is the id marked as
        // read. The password prompt is shown only when neither the foreground nor the background
        // flag is set.
        if ((type) && (msg != null)) {
            String[] messageString = msg.split("::");
            EventMessageStore.getInstance().markAsRead(getApplicationContext(), messageString[0]);
            if (!status_foreground && !status_background) {
                checkPasswordDialog(msg);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    // Back closes an open menu, otherwise asks to exit the app; either way the key is consumed.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuShown) {
                hideMenu();
                return true;
            } else {
                showExitConfirm();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Repeats the page selection of onCreate for the new intent, and closes the menu if it is
    // open. It marks a notification message as read but does not show the password prompt.
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ChannelDataProvider.getInstance(this).init(this);
        boolean status = getIntent().getBooleanExtra("NoAnswerCall", true);

        Bundle bundle = getIntent().getExtras();
        if (status) {
            showFunction(1, bundle);
            currentMenuId = 21;
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        } else {
            showFunction(4, bundle);
            currentMenuId = 24;
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
        hideMenu();

        boolean type = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if ((type) && (msg != null)) {
            String[] messageString = msg.split("::");
            EventMessageStore.getInstance().markAsRead(getApplicationContext(), messageString[0]);
        }
    }

    // Records "DOOR" as the current in-memory position each time this activity comes to the front.
    protected void onResume() {
        super.onResume();
        PreferenceUtils.saveInMemoryPosition(getApplicationContext(), "DOOR");
    }
}
