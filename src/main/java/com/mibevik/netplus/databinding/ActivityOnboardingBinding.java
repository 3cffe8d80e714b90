/*
 * Holds typed references to the required views of the activity_onboarding layout: the page icon,
 * title and body, the page scroll view, the dots row and the previous, next and skip buttons
 * inside the nav row. inflate inflates without attaching, adds the view to the parent when asked,
 * and passes it to bind. bind resolves the ids one by one in alphabetical order of id name. It
 * builds the holder only when every lookup succeeds, and otherwise throws a NullPointerException
 * that names the first missing id. The root must be a ConstraintLayout, stored both as rootView
 * and as root.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ActivityOnboardingBinding {
    /**
     * This is the same object as the public root field.
     */
    private final ConstraintLayout rootView;

    /**
     * The dots container is resolved by id like every other child, so it is required even if a
     * caller never uses it.
     */
    public final LinearLayout dots;

    public final LinearLayout navRow;

    public final TextView nextButton;

    public final TextView pageBody;

    public final ImageView pageIcon;

    public final ScrollView pageScroll;

    public final TextView pageTitle;

    public final TextView prevButton;

    public final ConstraintLayout root;

    public final TextView skipButton;

    /**
     * With no parent, nothing is attached, and the returned root has no parent layout params.
     */
    public static ActivityOnboardingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityOnboardingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the layout root, which bind needs.
        // Attaching by hand with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * This gives the same root as getRootView, typed as View.
     */
    public View getRoot() {
        return getRootView();
    }

    public static ActivityOnboardingBinding bind(View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // A lookup that returns null breaks out of this block, with id naming that view for the
        // throw below.
        missingId: {
            id = R.id.dots;
            LinearLayout dots = (LinearLayout) ViewLookup.find(id, rootView);
            if (dots == null) {
                break missingId;
            }
            id = R.id.navRow;
            LinearLayout navRow = (LinearLayout) ViewLookup.find(id, rootView);
            if (navRow == null) {
                break missingId;
            }
            id = R.id.nextButton;
            TextView nextButton = (TextView) ViewLookup.find(id, rootView);
            if (nextButton == null) {
                break missingId;
            }
            id = R.id.pageBody;
            TextView pageBody = (TextView) ViewLookup.find(id, rootView);
            if (pageBody == null) {
                break missingId;
            }
            id = R.id.pageIcon;
            ImageView pageIcon = (ImageView) ViewLookup.find(id, rootView);
            if (pageIcon == null) {
                break missingId;
            }
            id = R.id.pageScroll;
            // The lookup result is cast to ScrollView. A view of another type under this id throws
            // ClassCastException rather than the missing-view error.
            ScrollView pageScroll = (ScrollView) ViewLookup.find(id, rootView);
            if (pageScroll == null) {
                break missingId;
            }
            id = R.id.pageTitle;
            TextView pageTitle = (TextView) ViewLookup.find(id, rootView);
            if (pageTitle == null) {
                break missingId;
            }
            id = R.id.prevButton;
            TextView prevButton = (TextView) ViewLookup.find(id, rootView);
            if (prevButton == null) {
                break missingId;
            }
            // The root comes from the argument, not from an id lookup. It is cast only after the
            // eight child lookups before it have passed.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.skipButton;
            TextView skipButton = (TextView) ViewLookup.find(id, rootView);
            if (skipButton == null) {
                break missingId;
            }
            // rootView and root both receive the same cast view.
            return new ActivityOnboardingBinding((ConstraintLayout) rootView, dots, navRow,
                    nextButton, pageBody, pageIcon, pageScroll, pageTitle, prevButton, root,
                    skipButton);
        }
        // Reached only when a break occurred. The message has the form "Missing required view with
        // ID: " followed by the package-qualified id name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so instances exist only through bind, with all fields non-null.
     */
    private ActivityOnboardingBinding(ConstraintLayout rootView,
            LinearLayout dots, LinearLayout navRow, TextView nextButton,
            TextView pageBody, ImageView pageIcon,
            ScrollView pageScroll, TextView pageTitle,
            TextView prevButton, ConstraintLayout root,
            TextView skipButton) {
        this.rootView = rootView;
        this.dots = dots;
        this.navRow = navRow;
        this.nextButton = nextButton;
        this.pageBody = pageBody;
        this.pageIcon = pageIcon;
        this.pageScroll = pageScroll;
        this.pageTitle = pageTitle;
        this.prevButton = prevButton;
        this.root = root;
        this.skipButton = skipButton;
    }
}
