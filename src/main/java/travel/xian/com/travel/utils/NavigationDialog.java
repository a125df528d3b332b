/*
 * Shows a dialog pinned to the bottom of the screen with four buttons. Each click passes the
 * dialog itself to the matching method of the MyDialogInterface given at construction. The handler
 * decides what each button does and whether to dismiss, because the dialog closes by itself only
 * when the user touches outside it. Views are looked up and wired in onCreate, and then the window
 * is stretched to full width, sized to its content height and given the popup animation.
 */
package travel.xian.com.travel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import travel.xian.com.travel.R;

public class NavigationDialog extends Dialog {
    /**
     * Receives all four button callbacks and must be non-null, because each click calls it without
     * a check.
     */
    private MyDialogInterface myDialogInterface;
    private Button navigation_but1,navigation_but2,navigation_but3,navigation_but4;
    public NavigationDialog(Context context,MyDialogInterface myDialogInterface) {
        super(context, R.style.customDialog);
        this.myDialogInterface = myDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls, or they return null.
        setContentView(R.layout.navigation_dialog);
        navigation_but1 = findViewById(R.id.navigation_but1);
        navigation_but2 = findViewById(R.id.navigation_but2);
        navigation_but3 = findViewById(R.id.navigation_but3);
        navigation_but4 = findViewById(R.id.navigation_but4);
        navigation_but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.navigationButton1(NavigationDialog.this);
            }
        });
        navigation_but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.navigationButton2(NavigationDialog.this);
            }
        });
        navigation_but3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.navigationButton3(NavigationDialog.this);
            }
        });
        navigation_but4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogInterface.navigationButton4(NavigationDialog.this);
            }
        });
        // Window settings are applied here, after setContentView, so they act on the window this
        // dialog shows.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    /**
     * One callback per button; each gets this dialog so the handler can dismiss it.
     */
    public interface MyDialogInterface{
        public void navigationButton1(Dialog dialog);
        public void navigationButton2(Dialog dialog);
        public void navigationButton3(Dialog dialog);
        public void navigationButton4(Dialog dialog);
    }
}
