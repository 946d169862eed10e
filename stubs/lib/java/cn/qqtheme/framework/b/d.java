// Stand-in for a class of an outside picker library that no registry serves (see the class comment).
package cn.qqtheme.framework.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the option picker of an outside picker library that no registry serves; it keeps
 * the library's shortened name, which the app imports. The items are listed in a dialog with the
 * selected one checked; tapping an item closes the dialog and reports it. The styling setters keep
 * their values for that dialog: text size (sp) and colour of the items, colour of the lines
 * between them, window width and height (px), and offset, the number of items shown above the
 * selected one when the list opens.
 */
public class d {

    public interface a {
        void onItemPicked(int index, String item);
    }

    protected final Activity activity;
    protected String[] items;
    private a listener;
    private int offset;
    private int selectedIndex;
    private int width;
    private int height;
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private int lineColor = Color.LTGRAY;
    private boolean lineVisible = true;

    public d(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setOnItemPickListener(a listener) {
        this.listener = listener;
    }

    /** The text shown for an item; the number picker adds its label. */
    protected String itemText(int index) {
        return items[index];
    }

    public void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(itemText(position));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                view.setTextColor(textColor);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemPicked(which, items[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        ListView list = dialog.getListView();
        list.setDivider(new ColorDrawable(lineColor));
        list.setDividerHeight(lineVisible ? 1 : 0);
        list.setSelection(Math.max(0, selectedIndex - offset));
        dialog.getWindow().setLayout(width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
