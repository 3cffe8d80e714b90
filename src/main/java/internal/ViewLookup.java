package internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * The bindings' lookup of a child view by id. Only the views below the root are searched, so a
 * root that carries the same id is not returned for a child.
 */
public final class ViewLookup {

    private ViewLookup() {
    }

    public static View find(int id, View rootView) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
