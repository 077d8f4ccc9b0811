/*
 * Spinner listener with two behaviours chosen by mode. Mode 0 marks a TextView's result as stale
 * on any selection. Other modes call setListSelectionHidden(false) on field c of an E0_2 after a
 * valid pick.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import k.E0_2;
import k.s0_2;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object target;

    public SelectionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // target must be a TextView for mode 0 and an E0_2 otherwise, or the cast fails.
        switch (this.mode) {
            case 0: {
                // 选项变更后提示旧结果已失效，
                // 避免展示与当前输入不一致的转换结果
                ((TextView) this.target).setText("输入已更改，请重新转换");
                return;
            }
            default: {
                // 选中有效条目后恢复下拉列表的选中显示
                if (position != AdapterView.INVALID_POSITION) {
                    // Nothing is changed for an invalid position.
                    E0_2 popup = (E0_2) this.target;
                    s0_2 dropDownList = popup.c;
                    // c may be null, in which case the selection is ignored.
                    if (dropDownList != null) {
                        dropDownList.setListSelectionHidden(false);
                    }
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapter) {
    }
}
