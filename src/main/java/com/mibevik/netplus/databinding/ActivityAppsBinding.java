/*
 * Holds typed references to the required views of the activity_apps layout. inflate creates the
 * layout, optionally adds it to a parent, and passes it to bind. bind looks up each child by id in
 * alphabetical order of id name and stops at the first one that is missing. It then throws a
 * NullPointerException that names that id, so a successful bind means every public field is
 * non-null. The layout root must be a ConstraintLayout, and it is stored both as rootView and as
 * the public root field.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ActivityAppsBinding {
    /**
     * This is the same object as the public root field. It is returned by getRootView and getRoot.
     */
    private final ConstraintLayout rootView;

    public final ImageView backButton;

    public final TextView confirmButton;

    public final LinearLayout loadingContainer;

    public final RecyclerView recycler;

    public final ConstraintLayout root;

    public final EditText search;

    public final TextView title;

    public static ActivityAppsBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the inflated root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityAppsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and then added by hand, so bind always receives
        // the layout's own root. If attachToParent is true, the parent must not be null, or
        // addView throws.
        View root = inflater.inflate(R.layout.activity_apps, parent, false);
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

    public static ActivityAppsBinding bind(View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // Every break jumps past the return straight to the throw below, with id still holding the
        // lookup that failed.
        missingId: {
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
            id = R.id.loadingContainer;
            LinearLayout loadingContainer = (LinearLayout) ViewLookup.find(id, rootView);
            if (loadingContainer == null) {
                break missingId;
            }
            id = R.id.recycler;
            RecyclerView recycler = (RecyclerView) ViewLookup.find(id, rootView);
            if (recycler == null) {
                break missingId;
            }
            // The root is the passed view itself, so no lookup is done. A layout whose root is not
            // a ConstraintLayout fails here with a ClassCastException instead of the missing-view
            // error.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.search;
            EditText search = (EditText) ViewLookup.find(id, rootView);
            if (search == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = (TextView) ViewLookup.find(id, rootView);
            if (title == null) {
                break missingId;
            }
            return new ActivityAppsBinding((ConstraintLayout) rootView, backButton, confirmButton,
                    loadingContainer, recycler, root, search, title);
        }
        // getResourceName returns the full package:type/entry name of the failed id, for example
        // ending in id/search when the search field is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found.
     */
    private ActivityAppsBinding(ConstraintLayout rootView, ImageView backButton,
            TextView confirmButton, LinearLayout loadingContainer,
            RecyclerView recycler, ConstraintLayout root,
            EditText search, TextView title) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        this.loadingContainer = loadingContainer;
        this.recycler = recycler;
        this.root = root;
        this.search = search;
        this.title = title;
    }
}
