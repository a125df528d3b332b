/*
 * A dialog with up to two labelled option buttons plus a cancel button. Every tap is forwarded to
 * MyDialogInterface along with the dialog itself. The dialog never dismisses itself, so closing it
 * is the callback's job.
 */
package travel.xian.com.travel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import travel.xian.com.travel.R;

/**
 * 两个选项加取消的对话框，点击交给 MyDialogInterface
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private MyDialogInterface mInterface;

    /**
     * mInterface is called on every tap, so it must be non-null. A hidden button is GONE rather
     * than invisible, so it takes no space.
     */
    public CustomDialog(Context context, String first, boolean firstVisible, String second, boolean secondVisible, MyDialogInterface mInterface) {
        super(context, R.style.customDialog);
        this.mInterface = mInterface;
        setContentView(R.layout.dialog_custom);
        Button first_but = findViewById(R.id.first_but);
        Button second_but = findViewById(R.id.second_but);
        first_but.setText(first);
        first_but.setVisibility(firstVisible ? View.VISIBLE : View.GONE);
        second_but.setText(second);
        second_but.setVisibility(secondVisible ? View.VISIBLE : View.GONE);
        first_but.setOnClickListener(this);
        second_but.setOnClickListener(this);
        findViewById(R.id.cancel_but).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button calls exactly one callback. Taps on other views in the layout do nothing.
        switch (v.getId()) {
            case R.id.first_but:
                mInterface.firstButton(this);
                break;
            case R.id.second_but:
                mInterface.secondButton(this);
                break;
            case R.id.cancel_but:
                mInterface.cancelButton(this);
                break;
        }
    }

    /**
     * Each callback receives the dialog so the implementer can dismiss it or keep it open.
     */
    public interface MyDialogInterface {
        void firstButton(Dialog dialog);
        void secondButton(Dialog dialog);
        void cancelButton(Dialog dialog);
    }
}
