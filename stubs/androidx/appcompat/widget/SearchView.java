// Stand-in for androidx.appcompat.widget.SearchView and its SearchAutoComplete text field; `f` is
// the pending show-soft-input request (mHasPendingShowSoftInputRequest).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public SearchView(Context context) {
        super(context);
    }

    public static class SearchAutoComplete extends AutoCompleteTextView {
        public boolean f;

        public SearchAutoComplete(Context context) {
            super(context);
        }
    }
}
