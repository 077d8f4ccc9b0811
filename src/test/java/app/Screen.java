/*
 * Finds views of a test activity by walking its view tree breadth-first. tap clicks the first
 * Button whose text equals a label, and fails with the screen's texts when none does. texts
 * collects every TextView's text under the content view, and widgetText joins the navigation
 * view's texts with '|' so a test can search them as one string.
 */
package app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.zalleno.deliveryexample.MainActivity;

/** Test helpers: tap a button by its label, read the texts on screen. */
final class Screen {
    private Screen() {
    }

    static void tap(Activity activity, String label) {
        for (View v : views(activity.getWindow().getDecorView())) {
            // contentEquals compares against the CharSequence directly; the first match in
            // breadth-first order wins.
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(activity));
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View v : views(activity.findViewById(android.R.id.content))) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static String status(MainActivity activity) {
        return activity.statusText.getText().toString();
    }

    static String widgetText(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (View v : views(activity.navigationView)) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return String.join("|", texts);
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // The list grows while it is being read, so each group's children are visited after every
        // view found before them.
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int c = 0; c < g.getChildCount(); c++) {
                    out.add(g.getChildAt(c));
                }
            }
        }
        return out;
    }
}
