/*
 * Wraps the item_app layout: a LinearLayout root holding a check view, an icon image, and two text
 * views for a name and a package name. The inflate overloads create the layout and hand it to
 * bind. bind resolves every child by id and throws, naming the first one it cannot find.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class ItemAppBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View check;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView packageName;

  /**
   * Refers to the same object as rootView; bind assigns both from the one view it receives.
   */
  @NonNull
  public final LinearLayout root;

  private ItemAppBinding(@NonNull LinearLayout rootView, @NonNull View check,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull TextView packageName,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.check = check;
    this.icon = icon;
    this.name = name;
    this.packageName = packageName;
    this.root = root;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false here lets the parent supply layout parameters, while attaching
    // stays under attachToParent. With attachToParent true, a null parent causes a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // check is looked up as a plain View, so no cast can fail for it. The other results are cast
    // and throw ClassCastException if their id names a view of another type.
    missingId: {
      id = R.id.check;
      View check = ViewLookup.find(id, rootView);
      if (check == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewLookup.find(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewLookup.find(id, rootView);
      if (name == null) {
        break missingId;
      }

      id = R.id.packageName;
      TextView packageName = (TextView) ViewLookup.find(id, rootView);
      if (packageName == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;

      return new ItemAppBinding((LinearLayout) rootView, check, icon, name, packageName, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
