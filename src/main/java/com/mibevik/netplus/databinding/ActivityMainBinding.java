/*
 * Holds typed references to the twenty required views of the activity_main layout, including the
 * apps and DNS cards, the profiles row, the start controls and the status pill. inflate always
 * inflates without attaching to the parent, attaches by hand when asked, and then hands the view
 * to bind. bind checks the ids in alphabetical order of id name. At the first lookup that returns
 * null it leaves the labelled block and throws a NullPointerException naming that id, so a
 * returned binding never holds a null field. The layout root must be a ConstraintLayout; it is
 * kept both as rootView and as the public main field.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ActivityMainBinding {
    /**
     * This is the same object as the public main field.
     */
    private final ConstraintLayout rootView;

    public final LinearLayout appsCard;

    public final TextView appsSummary;

    public final TextView brand;

    public final TextView creditText;

    public final LinearLayout dnsCard;

    public final TextView dnsSummary;

    /**
     * This is the layout root itself, cast from the view given to bind rather than found by id.
     */
    public final ConstraintLayout main;

    public final TextView profilesEmpty;

    public final LinearLayout profilesRow;

    public final ImageView pulseIcon;

    public final TextView saveProfileButton;

    public final NestedScrollView scroll;

    public final ImageView settingsButton;

    public final TextView startButton;

    public final FrameLayout startContainer;

    /**
     * This is the only field typed as a plain View, so callers get no widget-specific methods on
     * it without a cast.
     */
    public final View statusDot;

    public final LinearLayout statusPill;

    public final TextView statusText;

    public final TextView tagline;

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated unattached so that bind always receives the layout root, whatever the
     * parent. A true attachToParent requires a non-null parent.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * This returns the same ConstraintLayout as getRootView, widened to View.
     */
    public View getRoot() {
        return getRootView();
    }

    public static ActivityMainBinding bind(View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // The order of checks decides which id is reported. If both creditText and tagline are
        // missing, only creditText is named, because it comes earlier in the alphabet.
        missingId: {
            id = R.id.appsCard;
            LinearLayout appsCard = (LinearLayout) ViewLookup.find(id, rootView);
            if (appsCard == null) {
                break missingId;
            }
            id = R.id.appsSummary;
            TextView appsSummary = (TextView) ViewLookup.find(id, rootView);
            if (appsSummary == null) {
                break missingId;
            }
            id = R.id.brand;
            TextView brand = (TextView) ViewLookup.find(id, rootView);
            if (brand == null) {
                break missingId;
            }
            id = R.id.creditText;
            TextView creditText = (TextView) ViewLookup.find(id, rootView);
            if (creditText == null) {
                break missingId;
            }
            id = R.id.dnsCard;
            LinearLayout dnsCard = (LinearLayout) ViewLookup.find(id, rootView);
            if (dnsCard == null) {
                break missingId;
            }
            id = R.id.dnsSummary;
            TextView dnsSummary = (TextView) ViewLookup.find(id, rootView);
            if (dnsSummary == null) {
                break missingId;
            }
            // The root is cast rather than looked up, so it is never the reported missing view. A
            // root of another type throws ClassCastException here, but only once the six earlier
            // lookups have passed.
            ConstraintLayout main = (ConstraintLayout) rootView;
            id = R.id.profilesEmpty;
            TextView profilesEmpty = (TextView) ViewLookup.find(id, rootView);
            if (profilesEmpty == null) {
                break missingId;
            }
            id = R.id.profilesRow;
            LinearLayout profilesRow = (LinearLayout) ViewLookup.find(id, rootView);
            if (profilesRow == null) {
                break missingId;
            }
            id = R.id.pulseIcon;
            ImageView pulseIcon = (ImageView) ViewLookup.find(id, rootView);
            if (pulseIcon == null) {
                break missingId;
            }
            id = R.id.saveProfileButton;
            TextView saveProfileButton = (TextView) ViewLookup.find(id, rootView);
            if (saveProfileButton == null) {
                break missingId;
            }
            id = R.id.scroll;
            NestedScrollView scroll = (NestedScrollView) ViewLookup.find(id, rootView);
            if (scroll == null) {
                break missingId;
            }
            id = R.id.settingsButton;
            ImageView settingsButton = (ImageView) ViewLookup.find(id, rootView);
            if (settingsButton == null) {
                break missingId;
            }
            id = R.id.startButton;
            TextView startButton = (TextView) ViewLookup.find(id, rootView);
            if (startButton == null) {
                break missingId;
            }
            id = R.id.startContainer;
            FrameLayout startContainer = (FrameLayout) ViewLookup.find(id, rootView);
            if (startContainer == null) {
                break missingId;
            }
            id = R.id.statusDot;
            // There is no cast on this line, so any view type with this id satisfies the check.
            View statusDot = ViewLookup.find(id, rootView);
            if (statusDot == null) {
                break missingId;
            }
            id = R.id.statusPill;
            LinearLayout statusPill = (LinearLayout) ViewLookup.find(id, rootView);
            if (statusPill == null) {
                break missingId;
            }
            id = R.id.statusText;
            TextView statusText = (TextView) ViewLookup.find(id, rootView);
            if (statusText == null) {
                break missingId;
            }
            id = R.id.tagline;
            TextView tagline = (TextView) ViewLookup.find(id, rootView);
            if (tagline == null) {
                break missingId;
            }
            // The first argument and main are the same object, so rootView and main always refer
            // to one view.
            return new ActivityMainBinding((ConstraintLayout) rootView, appsCard, appsSummary,
                    brand, creditText, dnsCard, dnsSummary, main, profilesEmpty, profilesRow,
                    pulseIcon, saveProfileButton, scroll, settingsButton, startButton,
                    startContainer, statusDot, statusPill, statusText, tagline);
        }
        // The resource name is read only on failure. id then holds the last id assigned before the
        // break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so a binding exists only after bind has found all twenty views.
     */
    private ActivityMainBinding(ConstraintLayout rootView,
            LinearLayout appsCard, TextView appsSummary, TextView brand,
            TextView creditText, LinearLayout dnsCard,
            TextView dnsSummary, ConstraintLayout main,
            TextView profilesEmpty, LinearLayout profilesRow,
            ImageView pulseIcon, TextView saveProfileButton,
            NestedScrollView scroll, ImageView settingsButton,
            TextView startButton, FrameLayout startContainer,
            View statusDot, LinearLayout statusPill, TextView statusText,
            TextView tagline) {
        this.rootView = rootView;
        this.appsCard = appsCard;
        this.appsSummary = appsSummary;
        this.brand = brand;
        this.creditText = creditText;
        this.dnsCard = dnsCard;
        this.dnsSummary = dnsSummary;
        this.main = main;
        this.profilesEmpty = profilesEmpty;
        this.profilesRow = profilesRow;
        this.pulseIcon = pulseIcon;
        this.saveProfileButton = saveProfileButton;
        this.scroll = scroll;
        this.settingsButton = settingsButton;
        this.startButton = startButton;
        this.startContainer = startContainer;
        this.statusDot = statusDot;
        this.statusPill = statusPill;
        this.statusText = statusText;
        this.tagline = tagline;
    }
}
