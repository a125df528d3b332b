// SKELETON: replaced by the owner of this class
package travel.xian.com.travel.utils;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context, String first, boolean a, String second, boolean b, MyDialogInterface i) { super(context); }
    public interface MyDialogInterface {
        void firstButton(Dialog dialog);
        void secondButton(Dialog dialog);
        void cancelButton(Dialog dialog);
    }
}
