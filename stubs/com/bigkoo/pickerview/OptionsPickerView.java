// Stand-in for bigkoo Android-PickerView's OptionsPickerView: two linked wheels (an item, then its sub-items) in a
// small bottom Dialog with cancel and submit; submit reports the chosen indexes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {
    private final Builder builder;
    private List<String> options1Items = new ArrayList<>();
    private List<? extends List<String>> options2Items = new ArrayList<>();
    private Dialog dialog;
    private NumberPicker wheel1;
    private NumberPicker wheel2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * Only two levels of lists are taken here, while the library also has a setPicker overload
     * with a third list for a third wheel.
     */
    public void setPicker(List<String> options1Items, List<? extends List<String>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        if (dialog != null) {
            fillWheels(builder.option1, builder.option2);
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        fillWheels(builder.option1, builder.option2);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Context context = builder.context;
        Dialog created = new Dialog(context);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = barText(context, builder.cancelText, builder.cancelColor, builder.subCalSize);
        TextView title = barText(context, builder.titleText, builder.titleColor, builder.titleSize);
        title.setGravity(Gravity.CENTER);
        final TextView submit = barText(context, builder.submitText, builder.submitColor, builder.subCalSize);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setBackgroundColor(builder.bgColor);
        // Platform NumberPicker widgets stand in for the library's own WheelView, so the wheel
        // styling that the library applies is not applied here.
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        for (NumberPicker wheel : new NumberPicker[]{wheel1, wheel2}) {
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(wheel2, subItems(newVal), 0, builder.cyclic2);
            }
        });
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!options1Items.isEmpty()) {
                    // The third index is always 0, since this stub has only two wheels, unlike the
                    // library's OptionsPickerView, which reports the index of a third wheel.
                    builder.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, submit);
                }
            }
        });

        created.setContentView(root);
        Window window = created.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return created;
    }

    private static TextView barText(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private List<String> subItems(int index) {
        return index < options2Items.size() ? options2Items.get(index) : new ArrayList<String>();
    }

    private void fillWheels(int option1, int option2) {
        int selected1 = setValues(wheel1, options1Items, option1, builder.cyclic1);
        setValues(wheel2, subItems(selected1), option2, builder.cyclic2);
    }

    /** Shows the items (one blank row when empty), selects the index clamped to the list and returns it. */
    private static int setValues(NumberPicker wheel, List<String> items, int selected, boolean cyclic) {
        int last = Math.max(items.size() - 1, 0);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(last);
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        int value = Math.max(0, Math.min(selected, last));
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(cyclic);
        return value;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "";
        private String cancelText = "";
        private String titleText = "";
        private int titleSize = 18;
        private int subCalSize = 16;
        private int titleColor = 0xff000000;
        private int submitColor = 0xff000000;
        private int cancelColor = 0xff000000;
        private int titleBgColor = 0xfff2f2f2;
        private int bgColor = 0xffffffff;
        private boolean cyclic1;
        private boolean cyclic2;
        private boolean outSideCancelable = true;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return this;
        }

        /** The wheels are always linked. */
        public Builder setLinkage(boolean linkage) {
            return this;
        }

        /**
         * cyclic3 is ignored in this stub because it has no third wheel, while the library applies
         * it to the third wheel.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        /**
         * option3 is ignored in this stub, while the library uses it to preselect the third wheel.
         */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        // The following wheel looks are accepted and not applied to the platform NumberPicker.

        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
