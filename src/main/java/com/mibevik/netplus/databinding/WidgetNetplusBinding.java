/*
 * Holds the widget_netplus layout's views: title, status and button text views under a
 * LinearLayout root, which is exposed as widgetRoot and via getRoot. The inflate overloads pass
 * the new view to bind. bind finds the three text views by id and throws, naming the first one it
 * can't find.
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

public final class WidgetNetplusBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetButton;

  @NonNull
  public final LinearLayout widgetRoot;

  @NonNull
  public final TextView widgetStatus;

  @NonNull
  public final TextView widgetTitle;

  private WidgetNetplusBinding(@NonNull LinearLayout rootView, @NonNull TextView widgetButton,
      @NonNull LinearLayout widgetRoot, @NonNull TextView widgetStatus,
      @NonNull TextView widgetTitle) {
    this.rootView = rootView;
    this.widgetButton = widgetButton;
    this.widgetRoot = widgetRoot;
    this.widgetStatus = widgetStatus;
    this.widgetTitle = widgetTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNetplusBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root gets no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNetplusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.widget_netplus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNetplusBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.widgetButton;
      TextView widgetButton = (TextView) ViewLookup.find(id, rootView);
      if (widgetButton == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up, so it cannot trigger the missing-view
      // path.
      LinearLayout widgetRoot = (LinearLayout) rootView;
      id = R.id.widgetStatus;
      TextView widgetStatus = (TextView) ViewLookup.find(id, rootView);
      if (widgetStatus == null) {
        break missingId;
      }

      id = R.id.widgetTitle;
      TextView widgetTitle = (TextView) ViewLookup.find(id, rootView);
      if (widgetTitle == null) {
        break missingId;
      }

      return new WidgetNetplusBinding((LinearLayout) rootView, widgetButton, widgetRoot,
          widgetStatus, widgetTitle);
    }
    // id is the one assigned just before the failed lookup. For example, it is R.id.widgetStatus
    // if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
