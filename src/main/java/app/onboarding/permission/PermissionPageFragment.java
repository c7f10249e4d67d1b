/*
 * Shows one page of a seven-page onboarding slider that asks for permissions, picking its title,
 * text, image and action from parallel arrays by the page position passed through newInstance.
 * Tapping the image or the action button runs performPermissionAction, which requests phone state
 * through EasyPermissions, asks for overlay permission through AppHelper, or opens an autostart or
 * permission-editor screen and records that in preferences. The ForwardAshdod application object
 * holds a pending page title id: setUserVisibleHint writes it, onCreate copies it into progress,
 * and onDestroy resets it to 0. Permission and overlay results come back through the
 * EasyPermissions callbacks and onActivityResult, which log analytics events or show a toast.
 */
package app.onboarding.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AnalyticsTracker;
import study.bible.grace.to.you.tools.AppHelper;

public class PermissionPageFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * These four arrays run in parallel and are indexed by position, so each must keep exactly
     * seven entries, in page order. Title ids also select the action in performPermissionAction
     * and setUserVisibleHint.
     */
    private static final int[] titleIds = {
            R.string.omiuqjCross,
            R.string.hcourseDisease,
            R.string.jarrogaGlori,
            R.string.gexperieGiveth,
            R.string.yzqproDfzkw,
            R.string.xzcxgMortal,
            R.string.fbeginnHeathen
    };

    /**
     * Pages 4 and 5 share one description string, so a text edit for either page changes both.
     */
    private static final int[] descriptionIds = {
            R.string.qzimranRewards,
            R.string.acourtSkilful,
            R.string.ylifteLebano,
            R.string.lperidTwili,
            R.string.eputtethClose,
            R.string.eputtethClose,
            R.string.cbrookWoulde
    };

    /**
     * The image doubles as a button, because onViewCreated gives it the same click action as the
     * action button.
     */
    private static final int[] imageIds = {
            R.drawable.commit_borrow,
            R.drawable.found_befor,
            R.drawable.childr_morrow,
            R.drawable.boards_before,
            R.drawable.apothe_repro,
            R.drawable.vmqun_satisfy,
            R.drawable.sayin_other
    };

    /**
     * Every page uses the same background, but it stays an array so that it can be indexed by
     * position like the other three.
     */
    private static final int[] backgroundIds = {
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond,
            R.drawable.xynid_beyond
    };

    /**
     * Holds a title id, not a page index, so it can be compared against the R.string values in
     * openPermissionScreen. A value of 0 matches no branch, because Android resource ids are never
     * 0.
     */
    private int progress;
    /**
     * The page index from the fragment arguments, used directly as an array index, so it must lie
     * in 0 to 6.
     */
    private int position;
    private Context context;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Becomes the digits after "1." in onResume's font scale, so a stored 2 gives a scale of 1.2.
     */
    private int fontSize;
    /**
     * Taken off mHandler in onPause, onDestroy and at the start of each permission action, and
     * only when it is non-null.
     */
    private Runnable pendingCallback;
    private SharedPreferences prefs;
    private final WeakHandler mHandler = new WeakHandler(this);

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionPageFragment fragment) {
            new WeakReference<>(fragment);
        }
    }

    /**
     * Requests the permission only when it is not already held. A tap after it has been granted
     * therefore shows no dialog and triggers neither permission callback.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            // The request code 35 is the value the permission callbacks match to log the phone state result.
            EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, PermissionPageFragment.this,
                    35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    /**
     * Takes the title id stored in progress and runs the same actions as performPermissionAction,
     * without that method's overlay analytics event. For example, a stored jarrogaGlori id
     * re-requests phone state, and a stored hcourseDisease id or 0 does nothing.
     */
    private void openPermissionScreen(int progress) {
        if (progress == R.string.jarrogaGlori) {
            requestPhoneStatePermission();
        } else if (progress == R.string.gexperieGiveth) {
            appHelper.requestOverlayPermission(context, this);
        } else if (progress == R.string.yzqproDfzkw) {
            // Starts only the first intent in AppHelper's list that resolves to an activity; the
            // break keeps it from opening more than one screen. If none resolves, neither
            // preference flag is written.
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (progress == R.string.xzcxgMortal) {
            // This targets one fixed component and passes this app's package name as the extra;
            // it is started, and the flags written, only where that component exists.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
                if (prefs != null) {
                    prefs.edit().putInt("xiaomiPermission", 1).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
            }
        }
    }

    /**
     * Stores the page number and page count under the argument keys that onCreate reads back. The
     * page number must index the seven-entry arrays.
     */
    public static PermissionPageFragment newInstance(int pageNumber, int sliderItemQuantity) {
        PermissionPageFragment fragment = new PermissionPageFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", pageNumber);
        args.putInt("slider-quantity", sliderItemQuantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.wherefo_orderin, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pendingCallback != null) {
            mHandler.removeCallbacks(this.pendingCallback);
        }
        // Clearing both the field and the application value stops a newly created page from
        // replaying this page's pending action.
        progress = 0;
        ForwardAshdod app = (ForwardAshdod) requireActivity().getApplication();
        app.setPendingPermission(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && position > 0) {
            // progress was loaded in onCreate from the application, so this replays the screen for the
            // page that was pending when this fragment was created, not for the page now shown. It
            // is skipped on page 0.
            openPermissionScreen(progress);
            // Only pages titled with these five ids are stored as pending; any other title, such
            // as the last page's, returns without changing the application value.
            if (titleIds[position] != R.string.hcourseDisease &&
                    titleIds[position] != R.string.jarrogaGlori &&
                    titleIds[position] != R.string.gexperieGiveth &&
                    titleIds[position] != R.string.yzqproDfzkw &&
                    titleIds[position] != R.string.xzcxgMortal) {
                return;
            }
            // This local shadows the progress field, so the field keeps the value read in onCreate
            // and only the application copy changes.
            int progress = titleIds[position];
            ForwardAshdod app = (ForwardAshdod) requireActivity().getApplication();
            app.setPendingPermission(progress);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingCallback != null) {
            mHandler.removeCallbacks(pendingCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // Builds the scale as text and parses it; for example fontSize 5 gives "1.5f", which
            // Float.parseFloat reads as 1.5, while 10 gives "1.10f", which is 1.1.
            String localScale = "1." + fontSize + "f";
            appHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(localScale));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on context having been set in onCreate, and on position being a valid index into
        // all four arrays.
        view.setBackground(androidx.core.content.ContextCompat.getDrawable(context, backgroundIds[position]));
        TextView title = view.findViewById(R.id.pabateQyjft);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.ymeasureDrawet);
        title.setText(titleIds[position]);
        description.setText(descriptionIds[position]);
        image.setImageResource(imageIds[position]);
        TextView actionView = view.findViewById(R.id.qmanWcisn);
        // The first page hides its action button. The last page relabels it with the stop-asking
        // text, which the click handler later checks for.
        if (actionView != null) {
            if (titleIds[position] == R.string.omiuqjCross)
                actionView.setVisibility(View.GONE);
            else if (titleIds[position] == R.string.fbeginnHeathen)
                actionView.setText(getText(R.string.zqpbhwEpyhj));
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the last page the button offers to stop asking for permissions
                    if (actionView.getText().toString().equals(context.getText(R.string.zqpbhwEpyhj).toString()))
                        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.popupRationaleStyle)
                        .setTitle(context.getString(R.string.vprabtMurmuri))
                        .setMessage(context.getString(R.string.psacrifHanniel))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.schristNumbere),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sets the neverPermissions flag only when prefs was
                                        // loaded. The analytics event below is sent either way.
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }

                                        analytics.trackEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.nbelovDungeo), null).show();
                    else
                        performPermissionAction(position);
                }
            });
        }

        // Gives the image the same action as the action button, minus the stop-asking dialog on
        // the last page.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performPermissionAction(position);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 25 logs a location result and 35 a phone state result. The toast below is
        // shown for every denial, including other codes.
        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Denied");
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.rflanksSynagog)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Granted");
        } else if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Granted");
        }
    }

    public void performPermissionAction(int position) {
        // Cancels any queued callback before starting a new action, so an earlier posted step
        // cannot run after the user has moved on.
        if (pendingCallback != null) {
            mHandler.removeCallbacks(pendingCallback);
        }
        if (titleIds[position] == R.string.jarrogaGlori) {
            requestPhoneStatePermission();
        } else if (titleIds[position] == R.string.gexperieGiveth) {
            // Logs a grant only when AppHelper reports true from this call. A grant made later in
            // the settings screen is checked in onActivityResult instead.
            if (appHelper.requestOverlayPermission(context, this)) {
                analytics.trackEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.yzqproDfzkw) {
            for (Intent intent : appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.xzcxgMortal) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            // The editor activity is started and both flags are written only when the system can
            // resolve it, so devices without it see no change.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
                if (prefs != null) {
                    prefs.edit().putInt("xiaomiPermission", 1).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overlay permission is only checked from API 23 on, where Settings.canDrawOverlays
        // exists. The toast appears for any request code whenever the overlay is not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.rflanksSynagog)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            prefs = appHelper.getPreferences(context);
            // The default font size comes from a string resource parsed as an int, and a
            // non-numeric value there would throw NumberFormatException.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov)));
        }
        ForwardAshdod app = (ForwardAshdod) requireActivity().getApplication();
        // Reads the title id that the previous page stored through setUserVisibleHint, which
        // setUserVisibleHint later passes to openPermissionScreen.
        progress = app.getPendingPermission();
        if (getArguments() != null) {
            // A missing key yields 0, which shows the first page.
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }
}
