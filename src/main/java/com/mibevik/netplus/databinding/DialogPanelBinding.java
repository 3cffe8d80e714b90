/*
 * Holds typed references to the views of the dialog_panel layout: a LinearLayout root with title
 * and message text, three text inputs, and confirm and cancel text views. Callers either inflate
 * the layout through one of the inflate overloads, which both end in bind, or pass an already
 * inflated view straight to bind. bind resolves every child by id before constructing the holder,
 * so an instance exists only when all seven children were found. Otherwise bind throws, naming the
 * missing view by its resource name.
 */
package com.mibevik.netplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibevik.netplus.R;

import internal.ViewLookup;

public final class DialogPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogCancel;

  @NonNull
  public final TextView dialogConfirm;

  @NonNull
  public final EditText dialogInput1;

  @NonNull
  public final EditText dialogInput2;

  @NonNull
  public final EditText dialogInput3;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private DialogPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogCancel,
      @NonNull TextView dialogConfirm, @NonNull EditText dialogInput1,
      @NonNull EditText dialogInput2, @NonNull EditText dialogInput3,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogCancel = dialogCancel;
    this.dialogConfirm = dialogConfirm;
    this.dialogInput1 = dialogInput1;
    this.dialogInput2 = dialogInput2;
    this.dialogInput3 = dialogInput3;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout parameters, while attaching is done
    // separately below. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPanelBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // sought. For example, if dialogInput2 is absent, id is R.id.dialogInput2 and the remaining
    // lookups are skipped.
    missingId: {
      id = R.id.dialogCancel;
      TextView dialogCancel = (TextView) ViewLookup.find(id, rootView);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialogConfirm;
      TextView dialogConfirm = (TextView) ViewLookup.find(id, rootView);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.dialogInput1;
      EditText dialogInput1 = (EditText) ViewLookup.find(id, rootView);
      if (dialogInput1 == null) {
        break missingId;
      }

      id = R.id.dialogInput2;
      EditText dialogInput2 = (EditText) ViewLookup.find(id, rootView);
      if (dialogInput2 == null) {
        break missingId;
      }

      id = R.id.dialogInput3;
      EditText dialogInput3 = (EditText) ViewLookup.find(id, rootView);
      if (dialogInput3 == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = (TextView) ViewLookup.find(id, rootView);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = (TextView) ViewLookup.find(id, rootView);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new DialogPanelBinding((LinearLayout) rootView, dialogCancel, dialogConfirm,
          dialogInput1, dialogInput2, dialogInput3, dialogMessage, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
