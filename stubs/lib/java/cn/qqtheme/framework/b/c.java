// Stand-in for a class of an outside picker library that no registry serves (see the class comment).
package cn.qqtheme.framework.b;

import android.app.Activity;

/**
 * Stand-in for the number picker of an outside picker library that no registry serves; it keeps
 * the library's shortened name, which the app imports. Like the library's, it is the option picker
 * over the numbers min, min + step, ... up to max, each shown with the label after it; the picked
 * number is reported as a Number. setSelectedItem takes a number of the range; one outside it
 * leaves the first number selected.
 */
public class c extends d {

    public interface a {
        void onItemPicked(int index, Number item);
    }

    private Integer[] numbers = new Integer[0];
    private int selectedItem;
    private String label = "";

    public c(Activity activity) {
        super(activity, new String[0]);
    }

    public void setRange(int min, int max, int step) {
        int count = max < min ? 0 : (max - min) / step + 1;
        numbers = new Integer[count];
        items = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = min + i * step;
            items[i] = String.valueOf(numbers[i]);
        }
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnNumberPickListener(final a listener) {
        setOnItemPickListener(new d.a() {
            @Override
            public void onItemPicked(int index, String item) {
                listener.onItemPicked(index, numbers[index]);
            }
        });
    }

    @Override
    protected String itemText(int index) {
        return items[index] + label;
    }

    @Override
    public void show() {
        int index = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] == selectedItem) {
                index = i;
            }
        }
        setSelectedIndex(index);
        super.show();
    }
}
