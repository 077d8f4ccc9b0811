/*
 * Holds an overlay's views, icon and text, keeping the application context instead of the one
 * passed in.
 */
package app.navigation2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.IndexedRunnable;

import java.util.HashMap;

public final class OverlayPanel{
    public final Context context;
    public final Runnable dismissCallback;
    public View view;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public ImageView arrowView;
    public Bitmap iconBitmap;public String text="";
    public OverlayPanel(Context context,IndexedRunnable task){
        this.context=context.getApplicationContext();
        dismissCallback=task;
    }
    public final HashMap extras=new HashMap<>();
    /**
     * The text is cleared even when no view is attached. Runtime failures from removeView are
     * ignored, and dropping the view references makes any later dismiss return early.
     */
    public final void dismiss(){
        text="";
        if(view==null) return;
        try{
            context.getSystemService(WindowManager.class).removeView(view);
        }catch(RuntimeException ignored){}
        view=null;
        titleView=null;
        subtitleView=null;
        iconView=null;arrowView=null;
    }
}
