// Stand-in for AppCompat's DropDownListView (minified): the list-selection-hidden switch.
package k;

import android.content.Context;
import android.widget.ListView;

public class s0_2 extends ListView {
    boolean listSelectionHidden;

    public s0_2(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }
}
