/*
 * Gives typed access to the item_profile layout: apply and delete text views, a pin image, meta
 * and name text, and the LinearLayout root, stored both as rootView and as profileRoot. Inflating
 * goes through bind, which looks up five children by id in order and constructs the holder only
 * after all are present. A held instance therefore never has a missing child. A missing one ends
 * in a NullPointerException that names it.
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

public final class ItemProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView applyButton;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final ImageView pinButton;

  @NonNull
  public final TextView profileMeta;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final LinearLayout profileRoot;

  /**
   * Private; bind is the only caller, and only after all lookups succeed.
   */
  private ItemProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView applyButton,
      @NonNull TextView deleteButton, @NonNull ImageView pinButton, @NonNull TextView profileMeta,
      @NonNull TextView profileName, @NonNull LinearLayout profileRoot) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.deleteButton = deleteButton;
    this.pinButton = pinButton;
    this.profileMeta = profileMeta;
    this.profileName = profileName;
    this.profileRoot = profileRoot;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching happens in the next step when
    // requested, and it needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // If pinButton is absent, the block is left at its check with id equal to R.id.pinButton, and
    // profileMeta and profileName are never looked up.
    missingId: {
      id = R.id.applyButton;
      TextView applyButton = (TextView) ViewLookup.find(id, rootView);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = (TextView) ViewLookup.find(id, rootView);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.pinButton;
      ImageView pinButton = (ImageView) ViewLookup.find(id, rootView);
      if (pinButton == null) {
        break missingId;
      }

      id = R.id.profileMeta;
      TextView profileMeta = (TextView) ViewLookup.find(id, rootView);
      if (profileMeta == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = (TextView) ViewLookup.find(id, rootView);
      if (profileName == null) {
        break missingId;
      }

      // Needs no lookup, because the root is the view itself cast to LinearLayout; the cast throws
      // ClassCastException for any other type.
      LinearLayout profileRoot = (LinearLayout) rootView;

      return new ItemProfileBinding((LinearLayout) rootView, applyButton, deleteButton, pinButton,
          profileMeta, profileName, profileRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
