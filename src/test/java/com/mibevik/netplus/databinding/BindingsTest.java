/*
 * Inflates each generated view binding through one themed inflater and checks that binding fields
 * are the very views in their layouts. A second test removes a required view from an inflated row
 * and checks that binding it fails with a message naming that view's full resource ID.
 */
package com.mibevik.netplus.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mibevik.netplus.NetPlusTestBase;
import com.mibevik.netplus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every binding inflates its layout and finds each named view, of its type. */
public class BindingsTest extends NetPlusTestBase {

    /**
     * Wrapping the application in the app theme lets layouts that use theme attributes inflate;
     * both tests share this inflater.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_NetPlus));

    @Test
    public void eachBindingInflatesAndBindsItsLayout() {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertSame(main.getRoot(), main.main);
        // startButton sits inside the scroll view, so finding it from there shows the field holds
        // the nested view itself and not a copy.
        assertSame(main.startButton, main.scroll.findViewById(R.id.startButton));
        // These bindings are only inflated; a layout that fails to inflate, or a view a binding
        // cannot find, throws and fails the test.
        ActivityAppsBinding.inflate(inflater);
        ActivityDnsBinding.inflate(inflater);
        ActivityOnboardingBinding.inflate(inflater);
        ActivitySettingsBinding.inflate(inflater);
        ItemAppBinding.inflate(inflater);
        ItemDnsBinding.inflate(inflater);
        ItemProfileBinding.inflate(inflater);
        WidgetNetplusBinding.inflate(inflater);

        FrameLayout parent = new FrameLayout(inflater.getContext());
        // With attachToParent true the root must end up as a child of parent.
        DialogPanelBinding dialog = DialogPanelBinding.inflate(inflater, parent, true);
        assertSame(parent, dialog.getRoot().getParent());
    }

    @Test
    public void aMissingViewIsNamed() {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_app, null);
        // Removing the check view before bind forces the lookup to fail.
        row.removeView(row.findViewById(R.id.check));
        try {
            ItemAppBinding.bind(row);
            fail();
        } catch (NullPointerException e) {
            // The message carries the full resource name in package:id/name form.
            assertEquals("Missing required view with ID: com.mibevik.netplus:id/check", e.getMessage());
        }
    }
}
