/*
 * Handles the DNS screen's buttons, chosen by the action code fixed at construction. Confirm saves
 * the ids of every selected server and closes the screen. Add opens the panel dialog and checks
 * its fields. A valid entry is stored through DnsServer.addCustom, after which the screen reloads
 * its list.
 */
package common;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.mibevik.netplus.DnsActivity;
import com.mibevik.netplus.R;
import com.mibevik.netplus.databinding.DialogPanelBinding;

import java.net.InetAddress;
import java.util.ArrayList;

/** The DNS screen's buttons: 0 back, 1 refresh pings, 2 add a server, 3 confirm. */
public final class DnsClickHandler implements View.OnClickListener {
    private final DnsActivity activity;
    private final int action;

    public DnsClickHandler(DnsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Any code other than 1 to 3, including 0, just closes the screen without saving.
        switch (action) {
            case 1:
                activity.pingAll();
                break;
            case 2:
                showAddDialog();
                break;
            case 3:
                // This reads every item in dnsItems, so the saved set holds exactly the servers
                // marked at this moment.
                ArrayList<String> chosen = new ArrayList<>();
                for (DnsServer item : activity.dnsItems) {
                    if (item.selected) chosen.add(item.id);
                }
                AppPrefs.setSelectedDns(activity, chosen);
                activity.finish();
                break;
            default:
                activity.finish();
        }
    }

    private void showAddDialog() {
        DialogPanelBinding b = DialogPanelBinding.inflate(activity.getLayoutInflater());
        b.dialogTitle.setText(R.string.dns_add_title);
        b.dialogMessage.setText(R.string.dns_add_message);
        b.dialogInput1.setHint(R.string.dns_name_hint);
        b.dialogInput2.setHint(R.string.dns_primary_hint);
        b.dialogInput3.setHint(R.string.dns_secondary_hint);
        Dialog dialog = AppUtils.showPanel(activity, b);
        b.dialogConfirm.setOnClickListener(v -> {
            String name = b.dialogInput1.getText().toString().trim();
            String primary = b.dialogInput2.getText().toString().trim();
            String secondary = b.dialogInput3.getText().toString().trim();
            // 0 means no error, which works because resource ids are never 0.
            int error = 0;
            if (name.isEmpty()) {
                error = R.string.error_name_empty;
            } else if (!isIpAddress(primary) || (!secondary.isEmpty() && !isIpAddress(secondary))) {
                error = R.string.error_bad_address;
            }
            if (error != 0) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<String> addresses = new ArrayList<>();
            addresses.add(primary);
            if (!secondary.isEmpty()) addresses.add(secondary);
            // The dialog closes only on success. After an error toast it stays open with the input
            // kept.
            DnsServer.addCustom(activity, name, addresses);
            dialog.dismiss();
            activity.reloadList();
        });
    }

    /** An IPv4 or IPv6 literal; a host name is refused (and never looked up). */
    static boolean isIpAddress(String text) {
        if (text.matches("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")) {
            for (String part : text.split("\\.")) {
                if (Integer.parseInt(part) > 255) return false;
            }
            return true;
        }
        // Only text with a colon and only hex digits, colons and dots gets this far. "dns.google"
        // fails here and "::1" goes on to parsing.
        if (!text.contains(":") || !text.matches("[0-9A-Fa-f:.]+")) return false;
        try {
            // With a colon, the text is parsed as an IPv6 literal, never resolved.
            InetAddress.getByName(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
