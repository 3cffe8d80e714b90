/*
 * Holds typed references to the required views of the activity_dns layout: add, back, confirm,
 * refresh-ping, title and the recycler. inflate always inflates without attaching, adds the view
 * to the parent itself when asked, and then calls bind. bind resolves each id in alphabetical
 * order of id name and builds the holder only if all are found. Otherwise it throws a
 * NullPointerException that names the first missing id. The root view must be a ConstraintLayout
 * and is exposed both privately as rootView and publicly as root.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ActivityDnsBinding {
    /**
     * This is the same object as the public root field.
     */
    private final ConstraintLayout rootView;

    public final TextView addDnsButton;

    public final ImageView backButton;

    public final TextView confirmButton;

    public final RecyclerView recycler;

    public final TextView refreshPing;

    public final ConstraintLayout root;

    public final TextView title;

    public static ActivityDnsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent with a null parent fails at addView. With false, the caller must add
     * the returned root itself.
     */
    public static ActivityDnsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_dns, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return getRootView();
    }

    public static ActivityDnsBinding bind(View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // The id variable is updated before each lookup, so the throw after this block reports
        // exactly the view whose lookup returned null.
        missingId: {
            id = R.id.addDnsButton;
            TextView addDnsButton = (TextView) ViewLookup.find(id, rootView);
            if (addDnsButton == null) {
                break missingId;
            }
            id = R.id.backButton;
            ImageView backButton = (ImageView) ViewLookup.find(id, rootView);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.confirmButton;
            TextView confirmButton = (TextView) ViewLookup.find(id, rootView);
            if (confirmButton == null) {
                break missingId;
            }
            id = R.id.recycler;
            RecyclerView recycler = (RecyclerView) ViewLookup.find(id, rootView);
            if (recycler == null) {
                break missingId;
            }
            // If refreshPing is missing while every earlier view exists, this is where the bind
            // stops, and title is never looked up.
            id = R.id.refreshPing;
            TextView refreshPing = (TextView) ViewLookup.find(id, rootView);
            if (refreshPing == null) {
                break missingId;
            }
            // The root is taken from the argument by a cast, not by an id lookup, so it can never
            // be reported as missing.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.title;
            TextView title = (TextView) ViewLookup.find(id, rootView);
            if (title == null) {
                break missingId;
            }
            return new ActivityDnsBinding((ConstraintLayout) rootView, addDnsButton, backButton,
                    confirmButton, recycler, refreshPing, root, title);
        }
        // Only reached through a break, since a full match returns from inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so bind is the only way to get an instance and every field is non-null.
     */
    private ActivityDnsBinding(ConstraintLayout rootView, TextView addDnsButton,
            ImageView backButton, TextView confirmButton,
            RecyclerView recycler, TextView refreshPing,
            ConstraintLayout root, TextView title) {
        this.rootView = rootView;
        this.addDnsButton = addDnsButton;
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        this.recycler = recycler;
        this.refreshPing = refreshPing;
        this.root = root;
        this.title = title;
    }
}
