/*
 * Holds typed references to the required views of the activity_settings layout: the two material
 * switches, the language radio group with its English and Persian buttons, and the back, battery,
 * tutorial and usage-access buttons. inflate inflates without attaching, attaches by hand when
 * requested, and then binds. bind checks the ids in alphabetical order of id name and throws a
 * NullPointerException naming the first one that is absent, so a returned binding has no null
 * fields. Unlike the other bindings, its root is a ScrollView, stored both as rootView and as
 * root.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ActivitySettingsBinding {
    /**
     * The root type here is ScrollView, so getRootView returns a ScrollView.
     */
    private final ScrollView rootView;

    public final MaterialSwitch autoOpenSwitch;

    public final MaterialSwitch autoStartSwitch;

    public final ImageView backButton;

    public final TextView batteryButton;

    /**
     * content is looked up by id, so it is a descendant of the root and never the root itself.
     */
    public final LinearLayout content;

    public final RadioButton langEnglish;

    public final RadioButton langPersian;

    public final RadioGroup languageGroup;

    public final TextView rewatchTutorialButton;

    public final ScrollView root;

    public final TextView usageAccessButton;

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent with a null parent throws at addView. Otherwise the caller gets an
     * unattached root.
     */
    public static ActivitySettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the result the layout root, which bind casts to
        // ScrollView.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ScrollView getRootView() {
        return rootView;
    }

    /**
     * This gives the same ScrollView as getRootView, widened to View.
     */
    public View getRoot() {
        return getRootView();
    }

    public static ActivitySettingsBinding bind(View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // id is set before every lookup, so after a break it still holds the failing view's id for
        // the message.
        missingId: {
            id = R.id.autoOpenSwitch;
            // Casting to MaterialSwitch means a plain switch under this id fails with
            // ClassCastException, not with the missing-view error.
            MaterialSwitch autoOpenSwitch = (MaterialSwitch) ViewLookup.find(id, rootView);
            if (autoOpenSwitch == null) {
                break missingId;
            }
            id = R.id.autoStartSwitch;
            MaterialSwitch autoStartSwitch = (MaterialSwitch) ViewLookup.find(id, rootView);
            if (autoStartSwitch == null) {
                break missingId;
            }
            id = R.id.backButton;
            ImageView backButton = (ImageView) ViewLookup.find(id, rootView);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.batteryButton;
            TextView batteryButton = (TextView) ViewLookup.find(id, rootView);
            if (batteryButton == null) {
                break missingId;
            }
            id = R.id.content;
            LinearLayout content = (LinearLayout) ViewLookup.find(id, rootView);
            if (content == null) {
                break missingId;
            }
            id = R.id.langEnglish;
            // All three language controls are required separately. A layout that keeps the group
            // but drops one button still fails here or on the next check.
            RadioButton langEnglish = (RadioButton) ViewLookup.find(id, rootView);
            if (langEnglish == null) {
                break missingId;
            }
            id = R.id.langPersian;
            RadioButton langPersian = (RadioButton) ViewLookup.find(id, rootView);
            if (langPersian == null) {
                break missingId;
            }
            id = R.id.languageGroup;
            RadioGroup languageGroup = (RadioGroup) ViewLookup.find(id, rootView);
            if (languageGroup == null) {
                break missingId;
            }
            id = R.id.rewatchTutorialButton;
            TextView rewatchTutorialButton = (TextView) ViewLookup.find(id, rootView);
            if (rewatchTutorialButton == null) {
                break missingId;
            }
            // The root is the argument cast to ScrollView, so it is never reported as missing. A
            // root of another type throws ClassCastException once the nine earlier lookups have
            // passed.
            ScrollView root = (ScrollView) rootView;
            id = R.id.usageAccessButton;
            TextView usageAccessButton = (TextView) ViewLookup.find(id, rootView);
            if (usageAccessButton == null) {
                break missingId;
            }
            // The same ScrollView is passed twice, as rootView and as root.
            return new ActivitySettingsBinding((ScrollView) rootView, autoOpenSwitch, autoStartSwitch,
                    backButton, batteryButton, content, langEnglish, langPersian, languageGroup,
                    rewatchTutorialButton, root, usageAccessButton);
        }
        // Runs only after a break. For example, a layout without the battery button yields a
        // message ending in id/batteryButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so bind is the only way to create an instance and every field is set.
     */
    private ActivitySettingsBinding(ScrollView rootView,
            MaterialSwitch autoOpenSwitch, MaterialSwitch autoStartSwitch,
            ImageView backButton, TextView batteryButton,
            LinearLayout content, RadioButton langEnglish,
            RadioButton langPersian, RadioGroup languageGroup,
            TextView rewatchTutorialButton, ScrollView root,
            TextView usageAccessButton) {
        this.rootView = rootView;
        this.autoOpenSwitch = autoOpenSwitch;
        this.autoStartSwitch = autoStartSwitch;
        this.backButton = backButton;
        this.batteryButton = batteryButton;
        this.content = content;
        this.langEnglish = langEnglish;
        this.langPersian = langPersian;
        this.languageGroup = languageGroup;
        this.rewatchTutorialButton = rewatchTutorialButton;
        this.root = root;
        this.usageAccessButton = usageAccessButton;
    }
}
