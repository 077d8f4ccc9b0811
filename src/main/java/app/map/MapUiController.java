/*
 * Builds Android controls over the map view in its constructor: a locate button that calls
 * enableTracking, and a vertical "+" and "-" pair whose clicks go to ClickAction kind 1 with the
 * step string. setPadding writes the controller's shared padding array and the control margins
 * together, so projection and controls shift as one. setLanguage stores the language and redraws
 * the overlay.
 */
package app.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.maplibre.android.maps.UiSettings;

import ui.ClickAction;

/** The map's own controls: compass switch, locate button, zoom buttons, padding and label language. */
public final class MapUiController {
    public final MapController controller;
    public final UiSettings uiSettings;
    public final Button locateButton;
    public final LinearLayout zoomControls;
    public String language;

    public MapUiController(NavigationController controller) {
        this.controller = controller;
        this.uiSettings = controller.map.getUiSettings();
        Context context = controller.view.getContext();
        // 44 dp in pixels, e.g. density 2.75 gives 121 px; it is the locate button's height and
        // each zoom button's side.
        int size = Math.round(44 * context.getResources().getDisplayMetrics().density);
        locateButton = new Button(context);
        locateButton.setText("定位");
        locateButton.setOnClickListener(v -> controller.enableTracking());
        FrameLayout.LayoutParams locateParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, size, Gravity.BOTTOM | Gravity.START);
        // Added after the overlay that MapController's constructor put in, so the button lies
        // above it and receives touches first.
        controller.view.addView(locateButton, locateParams);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        for (String step : new String[] {"+", "-"}) {
            Button button = new Button(context);
            button.setText(step);
            button.setOnClickListener(new ClickAction(controller, 1, step));
            zoomControls.addView(button, new LinearLayout.LayoutParams(size, size));
        }
        controller.view.addView(zoomControls, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setLanguage(String language) {
        this.language = language;
        controller.overlay.invalidate();
    }

    /** The camera centres inside the padded area; the controls sit at its edges. */
    public void setPadding(int left, int top, int right, int bottom) {
        int[] padding = controller.padding;
        // Order left, top, right, bottom matches how toScreen reads padding[0] to padding[3].
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        ((FrameLayout.LayoutParams) locateButton.getLayoutParams()).setMargins(left, top, right, bottom);
        ((FrameLayout.LayoutParams) zoomControls.getLayoutParams()).setMargins(left, top, right, bottom);
        // Margin changes apply only after a layout pass; the overlay redraw re-projects with the
        // new centre.
        locateButton.requestLayout();
        zoomControls.requestLayout();
        controller.overlay.invalidate();
    }
}
