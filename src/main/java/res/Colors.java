package res;

import com.jx.bledemo.R;

/**
 * The helper library's colours, as the app's resources name them.
 */
public class Colors {
    public static final int baseBg = R.color.base_bg;
    public static final int dialogButtonText = R.color.dialog_button_text;
}
