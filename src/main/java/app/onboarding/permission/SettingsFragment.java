/*
 * Builds the app's settings screen from a preference XML chosen by API level, hides rows that
 * device defaults or the platform rule out, and reacts to each preference change through one
 * shared-preferences listener. Two stores are in play: the default shared preferences behind the
 * rows, and a second store from appHelper.getPreferences that holds device defaults such as
 * modType, fontSize and toolbar. Permission switches lead to runtime requests through
 * EasyPermissions. Their results come back to the granted and denied callbacks, and a refusal
 * turns the switch back off. A TextToSpeech engine is built with the screen, shut down on pause
 * and rebuilt on resume, and its onInit callback fills the audio language and voice lists. The
 * daily verse time is picked in a spinner dialog on API 21 to 23 or in a TimePickerDialog
 * elsewhere, and both paths hand the time to appHelper.scheduleAlarm.
 */
package app.onboarding.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;
import dialogs.TextSizeDialog;
import study.bible.grace.to.you.ForwardAshdod;
import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.activities.HighlightedActivity;
import study.bible.grace.to.you.activities.SubscriptionActivity;
import study.bible.grace.to.you.puttetprevail.DeliveEphesda;
import study.bible.grace.to.you.puttetprevail.FearedTidin;
import study.bible.grace.to.you.tools.AnalyticsTracker;
import study.bible.grace.to.you.tools.AppHelper;
import study.bible.grace.to.you.tools.ToolbarService;

/**
 * The fragment is its own listener for preference changes, time picks, engine start-up and
 * permission results, so the state kept in its fields is shared across all of those callbacks.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

	private final AppHelper appHelper = AppHelper.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

	/**
	 * Default shared preferences behind the rows. onActivityResult and the permission callbacks
	 * write to it, so they rely on onCreatePreferences having set it first.
	 */
	private SharedPreferences prefs;
	/**
	 * These switches are kept as fields because the permission callbacks and onActivityResult
	 * uncheck them after a refusal, and a pref_caller change shows or hides the phone state and
	 * overlay switches.
	 */
	private SwitchPreference locationPref;
	private SwitchPreference phoneStatePref;
	private SwitchPreference overlayPref;

	/**
	 * Engine owned by this fragment: built in onCreatePreferences, shut down and set to null in
	 * onPause, and built again in onResume when the field is null.
	 */
	private TextToSpeech tts;
	/**
	 * Last daily verse time read, stored as hour and minute joined by a colon.
	 */
	private String verseTime;
	/**
	 * showTimePicker sets only one of timePicker and timeDialog, depending on API level; onDestroy
	 * dismisses whichever of them exists.
	 */
	private TimePickerDialog timePicker;
	private ListPreference dailyVersesPref;
	private ListPreference audioLangPref;
	/**
	 * Night mode flag mirrored from the device-default store. A value of 2 checks the night switch
	 * in onCreatePreferences; the change listener flips it between 1 and 2 and resets any other
	 * value to 1.
	 */
	private int modType;

	/**
	 * Set in onAttach and cleared in onDetach. onCreatePreferences falls back to the application
	 * context if this is still null.
	 */
	private Context context;
	/**
	 * Host activity captured in onAttach. It is used to start other activities and to check that
	 * the host is not finishing before a dialog is shown.
	 */
	private Activity activity;
	private Dialog timeDialog;
    private ListPreference voicesPref;

	/**
	 * True when at least one autostart intent resolves to an activity; this decides whether the
	 * autostart switch is shown.
	 */
	private boolean autostartAvailable = false;
    /**
     * Set once the text size dialog has been opened, so onStop and onDestroy only hide that dialog
     * after it was used.
     */
    private boolean textSizeChanged;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // API 21 and up load R.xml.pref and older devices load R.xml.pref_low. The two branches
        // below cast the same keys to SwitchPreference or CheckBoxPreference to match the file
        // each level loads.
        int prefFile = (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.LOLLIPOP) ? R.xml.pref : R.xml.pref_low;

        setHasOptionsMenu(true);
        addPreferencesFromResource(prefFile);

        if (context == null) context = ForwardAshdod.getAppContext();

        if (getActivity() != null && getActivity().getWindow() != null) {
            appHelper.applyWindowStyle(context, getActivity().getWindow());
        }

        // Each missing device default falls back to an integer parsed from a string resource, so
        // those resources must hold plain digits or parseInt throws NumberFormatException.
        SharedPreferences deviceDefaults = appHelper.getPreferences(context);
        modType = deviceDefaults.getInt("modType", 1);

        // The rows read this store through android.preference, while the listener below registers
        // through androidx. Both return the app's default preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int textSize = deviceDefaults.getInt("fontSize", Integer.parseInt(context.getString(R.string.wavengeRemov)));
        int callerDef = deviceDefaults.getInt("state", Integer.parseInt(context.getString(R.string.bmiracleDesert)));
        int locationDef = deviceDefaults.getInt("find", Integer.parseInt(context.getString(R.string.bbecometMoabi)));

        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        phoneStatePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        Preference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");

        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        voicesPref = (ListPreference) findPreference("pref_audio_voices");

        // The font scale is built from the stored size as text. A size of 5 gives "1.5f", parsed
        // as 1.5, and a size of 15 gives 1.15. Float.parseFloat accepts the trailing f.
        float fontSizeValue = Float.parseFloat("1." + textSize + "f");
        appHelper.applyFontScale(context, getResources().getConfiguration(), fontSizeValue);

        // The phone state switch starts hidden on every API level. Within this fragment, only a
        // later pref_caller change can show it again.
        if (phoneStatePref != null) {
            phoneStatePref.setVisible(false);
        }

        // Both branches do the same work with different row types. A cast that does not match the
        // row type in the loaded XML throws ClassCastException, so the branches must stay in step
        // with their XML files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Preference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
			Preference callerPref = (SwitchPreference) findPreference("pref_caller");
			SwitchPreference nightModePref = (SwitchPreference) findPreference("pref_night_mode");

			if (toolbarPref != null) {
				// The toolbar row is hidden when the stored toolbar mode is 0 or appHelper reports
				// the toolbar as blocked.
				int toolbarMode = deviceDefaults.getInt("toolbar", Integer.parseInt(context.getString(R.string.mmoreoBetra)));
				if (toolbarMode == 0 || appHelper.isToolbarBlocked(context)) {
					toolbarPref.setVisible(false);
				}
			}

            // A caller default of 0 hides the caller row together with the overlay switch.
            if (callerDef == 0) {
                if (callerPref != null) {
					callerPref.setVisible(false);
				}
                if (overlayPref != null) {
					overlayPref.setVisible(false);
				}
            }

            // The switch mirrors the stored mode and is checked only for modType 2. This write
            // runs before the listener is registered further down, so it does not reach the toggle
            // in onSharedPreferenceChanged.
            if (modType == 2 && nightModePref != null) {
                nightModePref.setChecked(true);
            } else if (nightModePref != null) {
				nightModePref.setChecked(false);
			}

        } else {

			Preference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
			Preference callerPref = (CheckBoxPreference) findPreference("pref_caller");
			CheckBoxPreference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");

			if (toolbarPref != null) {
				int toolbarMode = deviceDefaults.getInt("toolbar", Integer.parseInt(context.getString(R.string.mmoreoBetra)));
				if (toolbarMode == 0 || appHelper.isToolbarBlocked(context)) {
					toolbarPref.setVisible(false);
				}
			}

            // Below API 21, a caller default of 0 also hides the phone state switch, in addition
            // to the caller and overlay rows.
            if (callerDef == 0) {
                if (callerPref != null) {
					callerPref.setVisible(false);
				}
                if (phoneStatePref != null) {
					phoneStatePref.setVisible(false);
				}
                if (overlayPref != null) {
					overlayPref.setVisible(false);
				}
            }

            if (modType == 2 && nightModePref != null) {
                nightModePref.setChecked(true);
            } else if (nightModePref != null) {
				nightModePref.setChecked(false);
			}
        }

        /* =========== Permission prefs =============== */

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			// Runtime permissions begin at API 23, so below it every permission switch is hidden,
			// along with their category.
			if (locationPref != null) {
				locationPref.setVisible(false);
			}
			if (phoneStatePref != null) {
				phoneStatePref.setVisible(false);
			}
			if (overlayPref != null) {
				overlayPref.setVisible(false);
			}
			if (autostartPref != null) {
				autostartPref.setVisible(false);
			}
            PreferenceCategory permissionsCategory = (PreferenceCategory) findPreference("pref_permissions");
            if (permissionsCategory != null) {
				permissionsCategory.setVisible(false);
			}

        } else if (locationDef == 0) {

			// From API 23 on, the location switch is hidden when the location default is 0.
			locationPref.setVisible(false);
		}

        // Checks each autostart intent against the package manager, and the first one that
        // resolves is enough to show the autostart switch. onSharedPreferenceChanged runs the same
        // check when it launches the intent.
        for (Intent intent : appHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

				autostartAvailable = true;
                break;
            }
        }

        if (autostartPref != null) {
			autostartPref.setVisible(autostartAvailable);
		}

        // The engine is bound to the application context with an explicit engine package. onInit
        // fires later, once the engine is ready, and fills the language and voice lists.
        tts = new TextToSpeech(ForwardAshdod.getAppContext(), this, "com.google.android.tts");

        // activity is already set at this point because onAttach runs before onCreatePreferences.
        analytics.trackScreen(activity, "Settings");

        // The listener is registered here and again in onResume. SharedPreferences keeps each listener
        // only once, so the second call adds nothing.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // The date filter click opens the time picker and returns false, so the click is reported
        // as not handled.
        Preference pickDatePref = findPreference("btnDateFilter");
        if (pickDatePref != null) {
            pickDatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }

        // The subscribe click logs an event, opens SubscriptionActivity and returns true to
        // consume the click.
        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

					analytics.trackEvent(context, "Preferences",
							"Button", "Subscribe");

					Intent subscribe = new Intent(activity, SubscriptionActivity.class);
					startActivity(subscribe);

                    return true;
                }
            });
        }

        // The text size dialog is shown with fixed arguments. The flag set after it tells onStop
        // and onDestroy that there is a dialog to hide.
        Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TextSizeDialog.instance.showSizeDialog(context, 1, 1, 1,
                            1, "", 7);
                    textSizeChanged = true;

                    return true;
                }
            });
        }

        // The whole category is handled only when all four switches exist and none of them passes
        // isVisible().
        if (phoneStatePref != null && !phoneStatePref.isVisible() &&
                autostartPref != null && !autostartPref.isVisible() &&
                locationPref != null && !locationPref.isVisible() &&
                overlayPref != null && !overlayPref.isVisible()) {

			PreferenceCategory permissionsCategory = (PreferenceCategory) findPreference("pref_permissions");
			if (permissionsCategory != null) {
				permissionsCategory.setVisible(false);
			}
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group dividers are turned on before the menu is inflated. The settings item is always
        // hidden at the end of this method.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.castle_deceitf, menu);

        // The findItem results are used without null checks, so R.menu.castle_deceitf must contain
        // all three ids.
        MenuItem settingsMenuItem = menu.findItem(R.id.menu_settings);
        MenuItem trivialMenuItem = menu.findItem(R.id.menu_store);
        MenuItem highMenuItem = menu.findItem(R.id.menu_video);

        // The "str" and "vid" keys here are the same keys openFeature uses when the items are
        // clicked.
        if (!appHelper.isFeatureEnabled(context, "str")) {
			trivialMenuItem.setVisible(false);
		}
        if (!appHelper.isFeatureEnabled(context, "vid")) {
			highMenuItem.setVisible(false);
		}

        settingsMenuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

			// Each navigation case logs a Conf menu event, starts its target through the host
			// activity and returns true to consume the click.
			case R.id.menu_home:
				analytics.trackEvent(context, "Conf menu",
						"Click", "Home");
				Intent home = new Intent(activity, HomeActivity.class);
				activity.startActivity(home);
				return true;
			case R.id.menu_fav:
				analytics.trackEvent(context, "Conf menu",
						"Click", "Favorites");
				Intent intent = new Intent(activity, DeliveEphesda.class);
				activity.startActivity(intent);
				return true;
			case R.id.menu_high:
				analytics.trackEvent(context, "Conf menu",
						"Click", "High");
				Intent high = new Intent(activity, HighlightedActivity.class);
				activity.startActivity(high);
				return true;
			case R.id.menu_notes:
				analytics.trackEvent(context, "Conf menu",
						"Click", "Notes");
				Intent notes = new Intent(activity, FearedTidin.class);
				activity.startActivity(notes);
				return true;
			case R.id.menu_store:

				analytics.trackEvent(context, "Conf menu",
						"Click", "Store");

				appHelper.openFeature(context, "str");

				return true;
			case R.id.menu_video:

				analytics.trackEvent(context, "Conf menu",
						"Click", "Video");

				appHelper.openFeature(context, "vid");

				return true;
			case R.id.menu_ads:

				analytics.trackEvent(context, "Conf menu",
						"Click", "Remove ads");

				// The remove-ads item opens SubscriptionActivity only when both string resources
				// are non-empty. Otherwise the click is still consumed, but nothing opens.
				if (context.getResources().getString(R.string.csorryDisplea).equals("")) {
					return true;
				}

				if (context.getResources().getString(R.string.xleviteForsook).equals("")) {
					return true;
				}

				Intent removeAdsItent = new Intent(activity, SubscriptionActivity.class);
				activity.startActivity(removeAdsItent);

				return true;
			case R.id.menu_feedback:

				analytics.trackEvent(context, "Conf menu",
						"Click", "Feedback");

				// Builds a send intent typed message/rfc822 with one recipient taken from
				// resources. The subject is a resource label, a colon and the package name, and
				// the intent is shown through a chooser.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
						getResources().getString(R.string.vadullRunnin) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dbethavStamped) + ": " + context.getPackageName());
				emailIntent.setType("message/rfc822");

				startActivity(Intent.createChooser(emailIntent,
						getResources().getString(R.string.mpuniteSins)));

				return true;
			// Up navigation calls onBackPressed on the activity and still passes the item on to
			// the superclass.
			case android.R.id.home:
				activity.onBackPressed();
				return super.onOptionsItemSelected(item);
			default:
				break;
		}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed for the paused period and added back in onResume.
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);

        // The engine is shut down and the field set to null so that onResume knows to build a new
        // one.
        shutdownTts(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
        // The engine shut down in onPause is started again.
        if (tts == null) tts = new TextToSpeech(ForwardAshdod.getAppContext(), this, "com.google.android.tts");
    }

    @Override
    public void onDestroy() {
        // Teardown order: shut down any engine still held, hide the text size dialog if it was
        // opened, dismiss whichever time dialog showTimePicker built, then run the superclass
        // teardown.
        shutdownTts(tts);

        if (textSizeChanged) TextSizeDialog.instance.hideSizeDialog();

        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }

        if (timePicker != null) {
            timePicker.dismiss();
            timePicker.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (textSizeChanged) TextSizeDialog.instance.hideSizeDialog();
    }

    @Override
    public void onDestroyView() {
        // shutdownTts accepts null, so this call does nothing when onPause has already cleared the
        // field.
        shutdownTts(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the engine if the field still holds one, then drops the context reference taken in
        // onAttach.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        context = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captures the context and host activity that most other methods depend on.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every returning result is handled the same way. On API 23 and up, if the app still
        // cannot draw overlays, the overlay preference is written as false, its switch is
        // unchecked and a message is shown. Writing false does not start a new request, because
        // the change listener only requests the permission when the value is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {

                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);

                Toast.makeText(context,
                        String.valueOf(getResources().getText(R.string.rflanksSynagog)),
                        Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     ** Shuts down TTS.
     **/
    private void shutdownTts(TextToSpeech tts) {
        // Works on the engine passed in and leaves the field alone. Callers that need the field
        // cleared do that themselves, as onPause does.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    private static boolean isSdkLollipop() {
        // True only on API 21 and 22, both ends included.
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results go to the superclass first and then to EasyPermissions, which calls back
        // onPermissionsGranted or onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

		// The request codes match those used in onSharedPreferenceChanged: 25 for coarse location
		// and 35 for phone state. Granted results are only logged.
		switch (requestCode) {
			case 25:
				analytics.trackEvent(context, "Permission", "Location", "Granted");
				break;
			case 35:
				analytics.trackEvent(context, "Permission", "State", "Granted");
				break;
			default:
				break;
		}
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A refusal writes the preference as false and unchecks its switch, so the row matches the
        // permission that is actually held. The same message is shown for every request code,
        // known or not.
        switch (requestCode) {
            case 25:
                analytics.trackEvent(context, "Permission",
                        "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.trackEvent(context, "Permission",
                        "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                phoneStatePref.setChecked(false);
                break;
			default:
				break;
        }

        Toast.makeText(context,
               String.valueOf(getResources().getText(R.string.rflanksSynagog)),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // The method dispatches on the changed key, with one independent if block per key. The
        // prefs parameter is the store that changed and hides the field of the same name.
        // deviceDefaults is fetched fresh on each call and can be null, so every write to it is
        // guarded.
        SharedPreferences deviceDefaults =  appHelper.getPreferences(ForwardAshdod.getAppContext());
        if (prefs != null) {

            if (key.equals("pref_perm_location")) {
                // The true default means a missing value counts as on. Turning the switch on asks
                // for coarse location only when it is not already held; turning it off only shows
                // a message.
                if (prefs.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            EasyPermissions.requestPermissions(
                                appHelper.buildPermissionRequest(context, this, 25,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        );
                    }
                } else {
                    Toast.makeText(context,
                            String.valueOf(getResources().getText(R.string.mqzveyTribes)),
                            Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_state")) {
                // The phone state switch follows the same pattern as location, using request code
                // 35 and READ_PHONE_STATE.
                if (prefs.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context,
                                Manifest.permission.READ_PHONE_STATE)) {
                            EasyPermissions.requestPermissions(
                                appHelper.buildPermissionRequest(context, this, 35,
                                        Manifest.permission.READ_PHONE_STATE)
                        );
                    }
                } else {
                    Toast.makeText(context,
                            String.valueOf(getResources().getText(R.string.mqzveyTribes)),
                            Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_overlay")) {
                // Only the on state acts here, by passing this fragment to
                // appHelper.requestOverlayPermission. The off state does nothing.
                if (prefs.getBoolean("pref_perm_overlay", true)) {
                    appHelper.requestOverlayPermission(context, this);
                }
            }

            if (key.equals("pref_perm_autostart")) {
                // Any change to the autostart key, on or off, launches the first autostart intent
                // that resolves and records chinesePermission as 1 in the device-default store.
                for (Intent intent : appHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(
                            intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

						startActivity(intent);

                        if (deviceDefaults != null) {
                            deviceDefaults.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {

				// The new state comes from appHelper.isToolbarEnabled, not directly from the
				// changed value. The event logged below records that state.
				boolean toolbar = appHelper.isToolbarEnabled(context);
                // "toolbar" stores 2 for off and 1 for on. The service is stopped before the
                // flag is written and started after it.
                if (!toolbar) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (deviceDefaults != null) {
                        deviceDefaults.edit().putInt("toolbar", 2).apply();
                    }
				} else {
                    if (deviceDefaults != null) {
                        deviceDefaults.edit().putInt("toolbar", 1).apply();
                    }

                    appHelper.startToolbarService(context);
                }

                analytics.trackEvent(context, "Preferences",
                        "Toolbar", String.valueOf(toolbar));
            }

            if (key.equals("pref_caller")) {

				// The caller switch shows or hides the phone state and overlay switches to match
				// its own new value.
				boolean enabled = prefs.getBoolean("pref_caller", true);
				if (phoneStatePref != null) {
                    phoneStatePref.setVisible(enabled);
                }
				if (overlayPref != null) {
                    overlayPref.setVisible(enabled);
                }
			}

            if (key.equals("pref_night_mode")) {

				analytics.trackEvent(ForwardAshdod.getAppContext(), "Preferences",
						"Action", "NightMode");

				// modType toggles no matter what the switch's new value is: 2 becomes 1, 1 becomes
				// 2, and anything else resets to 1. The result is stored in the device-default
				// store and passed to AppCompatDelegate.setDefaultNightMode, where 1 is
				// MODE_NIGHT_NO and 2 is MODE_NIGHT_YES.
				if (modType == 2) {
					modType = 1;

					if (deviceDefaults != null) {
						deviceDefaults.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(1);
				} else if (modType == 1) {
					modType = 2;

					if (deviceDefaults != null) {
						deviceDefaults.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(2);
				} else {
					modType = 1;
					if (deviceDefaults != null) {
						deviceDefaults.edit().putInt("modType", modType).apply();
					}

					AppCompatDelegate.setDefaultNightMode(1);
				}
			}

            if (key.equals("pref_audio_voices")) {

				// Voice values are written back only when the voice list exists and the device is
				// on API 21 or higher.
				if (voicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
					sharedPrefsEditor.putString("pref_audio_voices", voicesPref.getValue());
					sharedPrefsEditor.apply();
				}
			}

            if (key.equals("pref_audio_lang")) {
                // A new audio language rebuilds the voice list, because voices are filtered by the
                // language prefix.
                populateVoices();
            }

            if (key.equals("pref_daily_verses")) {

				if (dailyVersesPref != null) {

                    // Any schedule change reschedules using the stored verTime. A missing value or
                    // "0:00" falls back to appHelper.getDefaultVerseTime.
                    verseTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());

                    if (verseTime.equals("0:00")) {
                        verseTime = appHelper.getDefaultVerseTime();
                    }

                    // The stored value must be hour and minute joined by a colon, hour first.
                    // "7:30" gives hour 7 and minute 30 and is passed on as "7:30" again, with no
                    // zero padding added.
                    String[] verseTimeSplit = verseTime.split(":");
                    int min = Integer.parseInt(verseTimeSplit[1]);
                    int hour = Integer.parseInt(verseTimeSplit[0]);

                    // List values 0, 1 and 2 map to day, week and never schedules, and any other
                    // value schedules nothing. The never case still calls scheduleAlarm, with its
                    // own mode.
                    switch (dailyVersesPref.getValue()) {
                        case "0": // Daily
                            appHelper.scheduleAlarm(1, hour + ":" + min, context,
                                    "day", "silengeshur.PossessHimsel", 1,
                                    "verTime");

                            analytics.trackEvent(context, "Alarm", "Set", "day");
                            break;
                        case "1": // Weekly
                            appHelper.scheduleAlarm(1, hour + ":" + min, context,
                                    "week", "silengeshur.PossessHimsel", 1,
                                    "verTime");

                            analytics.trackEvent(context, "Alarm", "Set", "week");
                            break;
                        case "2": // Never
                            analytics.trackEvent(context, "Alarm", "Set", "never");
                            appHelper.scheduleAlarm(1, hour + ":" + min, context,
                                    "never", "silengeshur.PossessHimsel", 1,
                                    "verTime");
                            break;
                    }
                }
            }
        }
    }

    private void populateLanguages() {
        // Keeps each installed locale for which the engine reports exactly LANG_AVAILABLE. Matches
        // reported at country or variant level return other codes and are left out.
        List<LanguageOption> languageOptions = new ArrayList<>();
        Locale locales[] = Locale.getAvailableLocales();

        for (Locale item : locales) {
            try {
                if (tts != null && tts.isLanguageAvailable(item) ==
                        TextToSpeech.LANG_AVAILABLE) {

                    String label = item.getDisplayName();

                    // Raises the first letter of the display name. Locales whose names throw
                    // MissingResourceException are skipped by the catch.
                    label = label.substring(0, 1).toUpperCase() +
                            label.substring(1);

                    // The entry value is the locale's string form and the label is its display
                    // name.
                    languageOptions.add(new LanguageOption(String.valueOf(item), label));
                }
            } catch (MissingResourceException ignored) { }
        }

        // Sorting uses BY_LABEL, so the list appears in case-insensitive alphabetical order of
        // display names.
        Collections.sort(languageOptions, LanguageOption.BY_LABEL);

        int size = languageOptions.size();
        CharSequence[] entries = new CharSequence[size];
        CharSequence[] entryValues = new CharSequence[languageOptions.size()];

        for (int i = 0; i < size; i++) {
            entries[i] = languageOptions.get(i).label;
            entryValues[i] = languageOptions.get(i).code;
        }

        // With no matches, the list keeps the entries and enabled state it has from the XML.
        if (size > 0) {

			audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);

            audioLangPref.setEnabled(true);
        }

        // When no language is stored yet, the resource default is set as the list value.
        String preferredLanguage = prefs.getString("pref_audio_lang", null);
        if (preferredLanguage == null) {
            audioLangPref.setValue(getString(R.string.mshameHouses));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void populateVoices() {

        // Runs only with a live engine on API 21 and up; otherwise the voice row is hidden.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<LanguageOption> voiceOptions = new ArrayList<>();

            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // The language is read again for each voice. A stored "en_US" is cut to
                        // "en" and matched as a prefix of the voice locale string, so every voice
                        // whose locale starts with en qualifies.
                        String pref = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang",
                                getString(R.string.mshameHouses));
                        String selectedLang;

                        if (pref.contains("_")) {
                            selectedLang = pref.split("_")[0];
                        } else {
                            selectedLang = pref;
                        }

                        if (voice.getLocale().toString().startsWith(selectedLang)) {
                            // Each entry value packs name, locale, quality, latency, network need
                            // and features, separated by semicolons. The label starts out as the
                            // bare voice name.
                            String voiceProps = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() +
                                    ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            String label = voice.getName();

                            voiceOptions.add(new LanguageOption(voiceProps, label));
                        }
                    }
                } else {
                    // When the engine returns no voice set, its install-data activity is started
                    // instead. Any exception while reading voices is swallowed, leaving whatever
                    // was collected.
                    Intent installApkIntent = new Intent();
                    installApkIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    startActivity(installApkIntent);
                }
            } catch (Exception ignored) { }

            // Sorting runs on the raw voice names, before the labels are reformatted below.
            Collections.sort(voiceOptions, LanguageOption.BY_LABEL);

            int size = voiceOptions.size();
            CharSequence[] entries = new CharSequence[size];
            CharSequence[] entryValues = new CharSequence[voiceOptions.size()];

            for (int i = 0; i < size; i++) {

				String voiceData = voiceOptions.get(i).label;

                // Process locales with additional country code

                if (voiceData.contains("#")) {
                    // For a name like aa-bb-x-cc#dd_1-ee, the part after # becomes "dd 1 ee", and
                    // the part before it supplies aa and BB. The label then reads aa_BB followed
                    // by the formatted description in brackets. The part before # needs at least
                    // one hyphen.
                    String[] split = voiceData.split("#");

                    String voiceDescription = split[1];

                    voiceDescription = voiceDescription.replace("_", " ");
                    voiceDescription = voiceDescription.replace("-", " ");

                    String[] split2 = split[0].split("-");

                    voiceData = split2[0] + "_" + split2[1].toUpperCase()
                            + " (" + appHelper.formatLabel(voiceDescription) + ")";
                }

                if (voiceData.contains("-x-")) {
                    // Without a #, a name like aa-bb-x-cc-dd splits at -x- into aa-bb and cc-dd,
                    // which gives aa_BB with "cc dd" formatted in brackets.
                    String[] split = voiceData.split("-x-");

                    String[] split2 = split[0].split("-");

                    String voiceDescription = split[1];
                    voiceDescription = voiceDescription.replace("-", " ");

                    voiceData = split2[0] + "_" + split2[1].toUpperCase()
                            + " (" + appHelper.formatLabel(voiceDescription) + ")";
                }

                // For the remaining hyphenated labels, two parts such as aa-bb give aa with bb
                // formatted in brackets. Three parts such as aa-bb-cc give aa_bb with cc
                // formatted. Any other count leaves the label unchanged.
                if (voiceData.contains("-")) {

					String[] split = voiceData.split("-");
					if (split.length == 2) {

						voiceData = split[0] + " (" + appHelper.formatLabel(split[1]) + ")";

					} else {
						if (split.length == 3) {

							String voiceDescription = split[2];
							voiceData = split[0] + "_" + split[1] + " (" + appHelper.formatLabel(voiceDescription) + ")";
						}
                    }
                }

                // Only the labels change; the values stay the packed property string, so the
                // stored choice does not depend on the display form.
                entries[i] = voiceData;
                entryValues[i] = voiceOptions.get(i).code;
            }

            if (size > 0) {
				// With no matching voices, the list keeps the entries it had before.
				voicesPref.setEntries(entries);
				voicesPref.setEntryValues(entryValues);
				voicesPref.setEnabled(true);
            }
		} else {
			voicesPref.setVisible(false);
		}
    }

    private static boolean isSdkInRange(int minVersion, int maxVersion) {
        // Both ends of the range are inclusive.
        return Build.VERSION.SDK_INT >= minVersion
                && Build.VERSION.SDK_INT <= maxVersion;
    }

    private void showTimePicker() {

        // Reads verTime the same way as the daily-verse handler. It then shows a spinner dialog on
        // API 21 to 23 and the platform TimePickerDialog elsewhere. Both paths schedule through
        // appHelper.scheduleAlarm, and only for the daily and weekly choices.
        verseTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", appHelper.getDefaultVerseTime());

        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }

        String[] verseTimeSplit = verseTime.split(":");
        int min = Integer.parseInt(verseTimeSplit[1]);
        int hour = Integer.parseInt(verseTimeSplit[0]);

        // Spinner-based time picker on Lollipop and Marshmallow
        if (isSdkLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            String pmOrAm;

            // Converts the hour for 12-hour display: hour 14 gives 2 and PM, while hour 9 stays 9
            // and gets AM.
            if (hour > 12) {
                hour -= 12;
                pmOrAm = "PM";
            } else {
                pmOrAm = "AM";
            }

            // Zero padding makes the text match the spinner items so getPosition can find them. 2
            // and 5 become "02" and "05".
            String hourStr = ((hour < 10) ? "0" + hour : String.valueOf(hour));
            String minuteStr = ((min < 10) ? "0" + min : String.valueOf(min));

            // hrs
            List<String> hrsList = new ArrayList<>();

            // Hour items run from 00 to 12, thirteen entries in all, which covers every hour the
            // conversion above can produce.
            for (int i = 0; i <= 12; i++) {
                String item = Integer.toString(i);
                if (i < 10) item = "0" + item;
                hrsList.add(item);
            }

            ArrayAdapter<String> hrsAdapter = new ArrayAdapter<>(
                    context, R.layout.nation_cleaved, hrsList);

            // mins
            List<String> minList = new ArrayList<>();

            for (int i = 0; i <= 59; i++) {
                String item = Integer.toString(i);
                if (i < 10) item = "0" + item;
                minList.add(item);
            }

            ArrayAdapter<String> minAdapter = new ArrayAdapter<>(
                    context, R.layout.nation_cleaved, minList);

            // am-pm
            List<String> amPmList = new ArrayList<>();
            amPmList.add("AM");
            amPmList.add("PM");

            ArrayAdapter<String> amPmAdapter = new ArrayAdapter<>(
                    context, R.layout.nation_cleaved, amPmList);

            // Timedialog
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            // Kept in a field so the cancel and set buttons and onDestroy can dismiss it. A tap
            // outside the dialog also cancels it.
            timeDialog.setCancelable(true);

            // Timepicker
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            LinearLayout inflatedLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.circu_jerich, null);

            // Hrs
            final Spinner hrsSpinner
                    = inflatedLayout.findViewById(R.id.rforwarBondman);
            hrsSpinner.setAdapter(hrsAdapter);

            // Mins
            final Spinner minsSpinner
                    = inflatedLayout.findViewById(R.id.vkeilahInstrum);
            minsSpinner.setAdapter(minAdapter);

            // am-pm
            final Spinner amPmSpinner
                    = inflatedLayout.findViewById(R.id.eperfecVineya);
            amPmSpinner.setAdapter(amPmAdapter);

            //buttons
            Button cancelBtn = inflatedLayout.findViewById(R.id.aadulteFpci);
            Button setBtn = inflatedLayout.findViewById(R.id.cexcelleFebhw);

            //Selection
            int spinner_pos1 = hrsAdapter.getPosition(hourStr);
            hrsSpinner.setSelection(spinner_pos1);

            int spinner_pos2 = minAdapter.getPosition(minuteStr);
            minsSpinner.setSelection(spinner_pos2);

            int spinner_pos3 = amPmAdapter.getPosition(pmOrAm);
            amPmSpinner.setSelection(spinner_pos3);

            //Listeners
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });

            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int setHour = Integer.parseInt(hrsSpinner.getSelectedItem().toString());

                    // Set 24 hrs; 12 PM stays 12
                    if (amPmSpinner.getSelectedItem().toString().equals("PM") && setHour < 12) {
                        setHour += 12;
                    }

                    // Daily
                    if (dailyVersesPref.getValue().equals("0")) {

                        // The scheduled time keeps the minute spinner's padded text, so 2 PM with
                        // minute 5 is scheduled as "14:05". With never selected, the set button
                        // only closes the dialog.
                        appHelper.scheduleAlarm(1, setHour + ":"
                                        + minsSpinner.getSelectedItem().toString(), context, "day",
                                "silengeshur.PossessHimsel", 1,
                                "verTime");

                    }
                    // Weekly
                    else if (dailyVersesPref.getValue().equals("1")) {

                        appHelper.scheduleAlarm(1, setHour + ":"
                                        + minsSpinner.getSelectedItem().toString(), context, "week",
                                "silengeshur.PossessHimsel", 1,
                                "verTime");

                    }
                    timeDialog.dismiss();
                }
            });

            timeDialog.setContentView(inflatedLayout);

            if (timeDialog.getWindow() != null) {

				timeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // The dialog is shown only while a host activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                timeDialog.show();
            }

        // Default time picker on other versions
        } else {

			// Built with theme 0 and in 24-hour mode. The chosen time arrives in onTimeSet on this
			// fragment.
			timePicker = new TimePickerDialog(
					getActivity(),
					0,
					this,
					hour,
					min,
					true
			);

			if (activity != null && !activity.isFinishing()) {
				timePicker.show();
			}
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Daily
        if (dailyVersesPref.getValue().equals("0")) {

			appHelper.scheduleAlarm(1, hourOfDay + ":" + minute,
					context, "day", "silengeshur.PossessHimsel", 1,
					"verTime");

		// Weekly
        } else if (dailyVersesPref.getValue().equals("1")) {

			appHelper.scheduleAlarm(1, hourOfDay + ":" + minute,
					context, "week", "silengeshur.PossessHimsel", 1,
					"verTime");
        }
    }

    @Override
    public void onInit(int status) {
        // Fires once the engine is ready. Languages are filled first, then voices filtered by the
        // stored language.
        populateLanguages();
        populateVoices();
    }

    /**
     * Pairs a stored value with its shown label for the language and voice lists, which are sorted
     * with BY_LABEL.
     */
    static class LanguageOption
            implements Comparable<LanguageOption> {

        /**
         * code becomes the list entry value and label becomes the text shown to the user.
         */
        private final String code;
        private final String label;

        LanguageOption(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public int compareTo(LanguageOption another) {
            return (0);
        }

        public String getLabel() {
            return (label);
        }

        /**
         * Compares labels without regard to case, so "english" and "English" compare as equal.
         */
        static public Comparator<LanguageOption>
                BY_LABEL = new Comparator<LanguageOption>() {
            public int compare(LanguageOption lhs,
                               LanguageOption rhs) {
                return (lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs
                        .getLabel().toUpperCase()));
            }
        };
    }
}
