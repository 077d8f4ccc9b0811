/*
 * Marks the conversion result as stale whenever the watched input's text changes.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class ResultResetWatcher implements TextWatcher {
    /**
     * The result view, overwritten on each change; the before and after hooks do nothing.
     */
    public final TextView textView;

    public ResultResetWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入变更后提示旧结果已失效，
        // 避免页面展示与当前输入不一致的结果
        textView.setText("输入已更改，请重新转换");
    }
}
