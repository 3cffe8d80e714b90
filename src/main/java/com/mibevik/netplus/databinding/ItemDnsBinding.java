/*
 * Holds references to the item_dns layout's views: a check view, a delete text view, and name,
 * ping, servers and subtitle text, plus the LinearLayout root, which is exposed both as root and
 * through getRoot. Both inflate overloads end in bind, which resolves six children by id in a
 * fixed order. It builds the holder only if all six are found; the first absent one aborts the
 * lookups and is named in the thrown exception.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ItemDnsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View check;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView ping;

  /**
   * Same object as rootView and getRoot(); both are set from the view given to bind.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView servers;

  @NonNull
  public final TextView subtitle;

  private ItemDnsBinding(@NonNull LinearLayout rootView, @NonNull View check,
      @NonNull TextView deleteButton, @NonNull TextView name, @NonNull TextView ping,
      @NonNull LinearLayout root, @NonNull TextView servers, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.check = check;
    this.deleteButton = deleteButton;
    this.name = name;
    this.ping = ping;
    this.root = root;
    this.servers = servers;
    this.subtitle = subtitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDnsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent-derived layout parameters
    // apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dns, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDnsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.check;
      View check = ViewLookup.find(id, rootView);
      if (check == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = (TextView) ViewLookup.find(id, rootView);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewLookup.find(id, rootView);
      if (name == null) {
        break missingId;
      }

      id = R.id.ping;
      TextView ping = (TextView) ViewLookup.find(id, rootView);
      if (ping == null) {
        break missingId;
      }

      // The root cast sits between lookups but looks nothing up, so it never breaks the block. It
      // throws ClassCastException instead if rootView is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;
      id = R.id.servers;
      TextView servers = (TextView) ViewLookup.find(id, rootView);
      if (servers == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewLookup.find(id, rootView);
      if (subtitle == null) {
        break missingId;
      }

      return new ItemDnsBinding((LinearLayout) rootView, check, deleteButton, name, ping, root,
          servers, subtitle);
    }
    // id still holds the id of the lookup that returned null, so getResourceName names that view.
    // For example, it holds R.id.ping when ping is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
