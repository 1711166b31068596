// Stand-in for Toasty (es.dmoral.toasty, not served): a plain android.widget.Toast with the text; the
// icon and tint of Toasty's styled toast are not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast custom(Context context, int message, int icon, int tintColorRes, int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration);
    }
}
