/*
 * Handles a click in one of three ways chosen by mode. Mode 0 runs a Runnable and shows any
 * RuntimeException message on the activity. Mode 1 steps a map controller's zoom by one level
 * within its limits. Any other mode negates a boolean and passes it to a Consumer. target and
 * payload are cast according to mode, so a mismatched pair throws ClassCastException on click.
 */
package ui;

import app.map.CameraTarget;
import app.map.LocationSnapshot;
import app.map.NavigationController;

import android.view.View;

import cn.zalleno.deliveryexample.MainActivity;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class ClickAction implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object payload;

    public ClickAction(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int delta = 1;
        switch (this.mode) {
            case 0: {
                Runnable task = (Runnable) payload;
                MainActivity activity = (MainActivity) target;
                // 在按钮点击回调中直接运行示例任务，失败时把异常信息显示给用户。
                try {
                    task.run();
                } catch (RuntimeException error) {
                    activity.statusText.setText(error.getMessage());
                }
                return;
            }
            case 1: {
                NavigationController controller = (NavigationController) target;
                // 示例页地图缩放按钮走此处
                if (!((String) payload).equals("+")) {
                    delta = -1;
                }
                Float zoom = controller.targetZoom;
                // A pending targetZoom is used instead of the camera zoom, so quick taps stack:
                // with targetZoom 14, two "+" taps reach 16 even if the camera still reads 13.5.
                float base = zoom == null ? (float) controller.map.getCameraPosition().zoom : zoom.floatValue();

                float maxZoom = Math.min(controller.maxZoom, base + delta);
                // Clamps the result to the range minZoom to maxZoom: with maxZoom 18 and base
                // 17.6, the result is 18.
                float zoomLevel = Math.max(controller.minZoom, maxZoom);
                controller.animate(
                        new CameraTarget(null, zoomLevel),
                        300L,
                        new LocationSnapshot(controller, zoomLevel)
                );
                controller.targetZoom = zoomLevel;
                return;
            }
            default: {
                // 取反当前开关状态后回写
                Consumer setMuted = (Consumer) target;
                setMuted.accept(!((BooleanSupplier) payload).getAsBoolean());
            }
        }
    }
}
