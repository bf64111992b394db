/*
 * Recolors three labels to show which of three options is chosen, using the labels and colors held
 * in its public fields, which must be set before updateTextColors is called.
 */
package app.ui.components;

import android.content.Context;
import android.widget.TextView;

public class TextColorUpdater {
    public TextView label1, label2, label3;
    public int normalColor, highlightColor, disabledColor;
    public Context context;

    // 根据当前选择更新文字颜色
    public void updateTextColors(int position) {
        // 如果 position 为 -1，表示未选择，统一显示为禁用颜色
        if (position == -1) {
            label1.setTextColor(disabledColor);
            label2.setTextColor(disabledColor);
            label3.setTextColor(disabledColor);
            return;
        }

        // 重置所有文字的颜色为普通颜色
        label1.setTextColor(normalColor);
        label2.setTextColor(normalColor);
        label3.setTextColor(normalColor);

        // 根据当前索引高亮显示
        switch (position) {
            case 0:
                label1.setTextColor(highlightColor);
                break;
            case 1:
                label2.setTextColor(highlightColor);
                break;
            case 2:
                label3.setTextColor(highlightColor);
                break;
        }
    }
}
