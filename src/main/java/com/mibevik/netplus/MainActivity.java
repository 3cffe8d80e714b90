/*
 * Runs the home screen: connection status, summaries of the chosen apps and DNS servers, saved
 * profiles, and a start/stop button for LocalVpnService. onCreate sends first-time users to
 * onboarding, wires the views to MainClickHandler modes 0 to 5, and starts two pulse animations on
 * the icon. onResume refreshes every panel and registers stateReceiver for
 * LocalVpnService.ACTION_STATE, and onPause unregisters it. tryStartVpn refuses with a toast when
 * apps or DNS are missing; otherwise it stores the app set and starts the service directly or
 * after VPN consent, which MainCallbacks handles. The connected field holds the last shown state,
 * so the connect animation plays only on a change from idle to connected.
 */
package com.mibevik.netplus;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.mibevik.netplus.monitor.GameMonitorService;
import com.mibevik.netplus.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.HashSet;

import common.AppPrefs;
import common.AppUtils;
import common.BroadcastHandler;
import common.DnsServer;
import common.InsetsHandler;
import common.MainCallbacks;
import common.MainClickHandler;
import common.PressAnimator;
import common.Profile;
import common.ProfileClickHandler;
import common.PulseStep;
import common.StatelessHandler;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public TextView statusText;
    public View statusDot;
    public TextView appsSummary;
    public TextView dnsSummary;
    public TextView startButton;
    public View pulseIcon;
    public LinearLayout profilesRow;
    public TextView profilesEmpty;
    public ObjectAnimator pulseAnimator;
    /**
     * Compared with the new state in updateConnectionState to detect the change from idle to
     * connected.
     */
    public boolean connected;

    /**
     * Field initializers run at construction, before the activity is started, which is when
     * registerForActivityResult must be called. The consent result goes to MainCallbacks.
     */
    public final ActivityResultLauncher<Intent> vpnPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainCallbacks(this));

    /**
     * The answer is passed to a StatelessHandler; onCreate does not wait for it.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), new StatelessHandler());

    /**
     * One instance is kept so that the object registered in onResume is the same one unregistered
     * in onPause.
     */
    public final BroadcastHandler stateReceiver = new BroadcastHandler(this);

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppPrefs.wrapContext(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Route to the onboarding screen until it has been completed.
        SharedPreferences prefs = getApplicationContext()
            .getSharedPreferences("netplus_prefs", Context.MODE_PRIVATE);
        // Returning before setContentView leaves every view field null; onPause and onResume test
        // appsSummary for exactly this case.
        if (!prefs.getBoolean("onboarding_done", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsHandler());

        statusText = findViewById(R.id.statusText);
        statusDot = findViewById(R.id.statusDot);
        appsSummary = findViewById(R.id.appsSummary);
        dnsSummary = findViewById(R.id.dnsSummary);
        startButton = findViewById(R.id.startButton);
        pulseIcon = findViewById(R.id.pulseIcon);
        profilesRow = findViewById(R.id.profilesRow);
        profilesEmpty = findViewById(R.id.profilesEmpty);

        findViewById(R.id.settingsButton).setOnClickListener(new MainClickHandler(this, 0));
        findViewById(R.id.appsCard).setOnClickListener(new MainClickHandler(this, 1));
        findViewById(R.id.dnsCard).setOnClickListener(new MainClickHandler(this, 2));
        findViewById(R.id.saveProfileButton).setOnClickListener(new MainClickHandler(this, 3));
        findViewById(R.id.creditText).setOnClickListener(new MainClickHandler(this, 4));
        startButton.setOnClickListener(new MainClickHandler(this, 5));

        startButton.setOnTouchListener(new PressAnimator());
        findViewById(R.id.appsCard).setOnTouchListener(new PressAnimator());
        findViewById(R.id.dnsCard).setOnTouchListener(new PressAnimator());
        findViewById(R.id.settingsButton).setOnTouchListener(new PressAnimator());
        findViewById(R.id.creditText).setOnTouchListener(new PressAnimator());

        // Fades the icon between 0.35 and 1 alpha. updateConnectionState later sets the duration
        // to 900 ms when connected and back to 1800 ms when idle.
        pulseAnimator = ObjectAnimator.ofFloat(pulseIcon, View.ALPHA, 0.35f, 1f);
        pulseAnimator.setDuration(1800);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.start();

        // A separate scale animation, chained through PulseStep, runs on the same icon alongside
        // the alpha fade.
        startPulse();
        // connected is set to the current state before the call, so isConnected equals connected
        // and no connect animation plays at launch. For example, if the service is running, true
        // && !true is false.
        updateConnectionState(connected = LocalVpnService.isRunning());

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Called here and again on every onResume.
        GameMonitorService.sync(this);

        // Start the VPN when the launching intent asks for it.
        Intent launchIntent = getIntent();
        if (launchIntent != null && launchIntent.getBooleanExtra("request_start", false)) {
            // The extra is removed after being read, so a later read of the same intent does not
            // trigger another start.
            launchIntent.removeExtra("request_start");
            // Starts only when the service is not already running; tryStartVpn can still refuse if
            // apps or DNS are missing.
            if (!LocalVpnService.isRunning()) tryStartVpn();
        }
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Handles the same request when an intent reaches the existing instance, for example one
        // sent with OnboardingActivity's CLEAR_TOP and SINGLE_TOP flags.
        if (intent.getBooleanExtra("request_start", false)) {
            intent.removeExtra("request_start");
            if (!LocalVpnService.isRunning()) tryStartVpn();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A null appsSummary means onCreate redirected to onboarding, so the receiver was never
        // registered.
        if (appsSummary == null) return;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs it.
            unregisterReceiver(stateReceiver);
        } catch (Exception ignored) {
            // not registered
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (appsSummary == null) return;
        refreshSummaries();
        refreshProfiles();
        // The state is read again because broadcasts sent while paused were missed, since the
        // receiver is unregistered in onPause.
        updateConnectionState(LocalVpnService.isRunning());
        IntentFilter filter = new IntentFilter(LocalVpnService.ACTION_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 this overload takes a flag; RECEIVER_NOT_EXPORTED limits the receiver to
            // broadcasts from this app.
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }
        GameMonitorService.sync(this);
    }

    public final void openVipChannel(View view) {
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
        // for this address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://channel.example")));
    }

    public final void updateStartButton(boolean isConnected) {
        if (isConnected) {
            startButton.setText(R.string.stop);
            startButton.setLetterSpacing(0.12f);
            startButton.setTextSize(18f);
            return;
        }

        // When not connected, the label explains what is missing. For example, with no apps chosen
        // the result is start_need_apps, so isStart is false and the text uses 0 spacing and 14sp
        // for the longer message.
        int resId = getStartBlockReason();
        startButton.setText(resId);
        boolean isStart = resId == R.string.start;
        startButton.setLetterSpacing(isStart ? 0.12f : 0f);
        startButton.setTextSize(isStart ? 18f : 14f);
    }

    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void startPulse() {
        // Checked on every call, so the pulse chain stops once the activity is finishing or when
        // onCreate redirected to onboarding.
        if (isFinishing() || pulseIcon == null) return;
        // Scales up to 1.08 over 1600 ms, then hands off to PulseStep with mode 1.
        pulseIcon.animate().scaleX(1.08f).scaleY(1.08f)
            .setDuration(1600)
            .withEndAction(new PulseStep(this, 1))
            .start();
    }

    public final void refreshProfiles() {
        // This runs on every onResume, so the old rows are removed first to avoid duplicates.
        profilesRow.removeAllViews();
        ArrayList<Profile> profiles = AppPrefs.getProfiles(this);
        profilesEmpty.setVisibility(profiles.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Profile p : profiles) {
            // The row is inflated against profilesRow to get its layout params but not attached,
            // because addView attaches it below.
            View item = inflater.inflate(R.layout.item_profile, profilesRow, false);
            TextView nameText = item.findViewById(R.id.profileName);
            TextView metaText = item.findViewById(R.id.profileMeta);
            ImageView pinButton = item.findViewById(R.id.pinButton);
            nameText.setText(p.name);
            // The meta line shows how many apps and DNS ids the profile holds.
            metaText.setText(getString(R.string.profile_meta, p.apps.size(), p.dnsIds.size()));
            // A pinned profile gets the selected background and an accent-tinted pin; an unpinned
            // one gets the muted tint.
            item.setBackgroundResource(
                p.pinned ? R.drawable.bg_panel_selected : R.drawable.bg_panel);
            pinButton.setColorFilter(ContextCompat.getColor(this,
                p.pinned ? R.color.accent : R.color.text_muted));

            // Each button gets its own handler bound to this profile: mode 0 for the pin button, 1
            // for apply and 2 for delete.
            pinButton.setOnClickListener(new ProfileClickHandler(this, p, 0));
            item.findViewById(R.id.applyButton).setOnClickListener(new ProfileClickHandler(this, p, 1));
            item.findViewById(R.id.deleteButton).setOnClickListener(new ProfileClickHandler(this, p, 2));
            profilesRow.addView(item);
        }
    }

    public final void refreshSummaries() {
        HashSet<String> selectedApps = AppPrefs.getSelectedApps(this);
        if (selectedApps.isEmpty()) {
            appsSummary.setText(R.string.apps_selected_none);
        } else {
            appsSummary.setText(
                getString(R.string.apps_selected_count, selectedApps.size()));
        }

        HashSet<String> selectedDns = AppPrefs.getSelectedDns(this);
        if (selectedDns.isEmpty()) {
            dnsSummary.setText(R.string.dns_selected_none);
        } else {
            ArrayList<String> names = new ArrayList<>();
            // Only selected ids that match a loaded server add a name. Stale ids drop out, so
            // names can be shorter than selectedDns, or even empty.
            for (DnsServer item : DnsServer.loadAll(this)) {
                if (selectedDns.contains(item.id)) names.add(item.name);
            }
            // Up to two servers are listed by name, more are shown as a count.
            if (names.size() <= 2) {
                // For example, names A and B give "A · B"; three names give the count string with
                // 3.
                dnsSummary.setText(String.join(" · ", names));
            } else {
                dnsSummary.setText(
                    getString(R.string.dns_selected_count, names.size()));
            }
        }

        // The label is refreshed only when idle, because while running it shows stop.
        if (!LocalVpnService.isRunning()) updateStartButton(false);
    }

    /**
     * Returns a string resource id, and R.string.start means nothing is missing. The both-empty
     * case is tested first so it is not reported as only one of the two.
     */
    public final int getStartBlockReason() {
        boolean noApps = AppPrefs.getSelectedApps(this).isEmpty();
        boolean noDns = AppPrefs.getSelectedDns(this).isEmpty();
        if (noApps && noDns) return R.string.start_need_both;
        if (noApps) return R.string.start_need_apps;
        if (noDns) return R.string.start_need_dns;
        return R.string.start;
    }

    public final void tryStartVpn() {
        int block = getStartBlockReason();
        if (block != R.string.start) {
            // The toast shows the same message that updateStartButton puts on the button.
            Toast.makeText(this, block, Toast.LENGTH_SHORT).show();
            return;
        }
        HashSet<String> selectedApps = AppPrefs.getSelectedApps(this);
        // The app set is stored before either start path, so the service sees it whether or not
        // consent is needed.
        AppUtils.storeVpnApps(this, selectedApps);
        // VpnService.prepare returns null once the user has already granted consent; otherwise the
        // consent intent is launched.
        Intent permissionIntent = VpnService.prepare(this);
        if (permissionIntent != null) {
            vpnPermissionLauncher.launch(permissionIntent);
        } else {
            LocalVpnService.start(this);
        }
    }

    public final void updateConnectionState(boolean isConnected) {
        // True only on a change from idle to connected, so repeated calls while running, such as
        // from onResume, do not animate again.
        boolean justConnected = isConnected && !connected;
        if (justConnected) {
            // Pop the start button and the icon when the connection comes up.
            startButton.animate().cancel();
            startButton.setScaleX(0.92f);
            startButton.setScaleY(0.92f);
            startButton.animate().scaleX(1f).scaleY(1f)
                .setDuration(420).setInterpolator(new OvershootInterpolator(2.2f)).start();
            // A cancelled ViewPropertyAnimator does not run its end action, so the pending
            // PulseStep mode 1 is dropped and PulseStep mode 0 takes over.
            pulseIcon.animate().cancel();
            pulseIcon.animate().scaleX(1.25f).scaleY(1.25f)
                .setDuration(220)
                .withEndAction(new PulseStep(this, 0))
                .start();
            Toast.makeText(this, R.string.connected_feedback, Toast.LENGTH_SHORT).show();
        }
        // Updated before the branches so that later calls compare against this state.
        connected = isConnected;
        if (isConnected) {
            statusText.setText(R.string.status_connected);
            statusText.setTextColor(ContextCompat.getColor(this, R.color.accent));
            startButton.setBackgroundResource(R.drawable.bg_stop_button);
            startButton.setTextColor(ContextCompat.getColor(this, R.color.danger));
            statusDot.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.accent));
            if (pulseAnimator != null) pulseAnimator.setDuration(900);
        } else {
            statusText.setText(R.string.status_idle);
            statusText.setTextColor(ContextCompat.getColor(this, R.color.text_muted));
            startButton.setBackgroundResource(R.drawable.bg_start_button);
            startButton.setTextColor(ContextCompat.getColor(this, R.color.bg_deep));
            statusDot.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.text_muted));
            if (pulseAnimator != null) pulseAnimator.setDuration(1800);
        }
        // Called last, so the label matches the state just applied to the colors and background.
        updateStartButton(isConnected);
    }
}
