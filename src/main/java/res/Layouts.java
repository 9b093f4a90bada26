package res;

import com.jx.bledemo.R;

/**
 * The helper library's layouts, as the app's resources name them.
 */
public class Layouts {
    public static final int dialogCommon = R.layout.dialog_common;
    public static final int dialogGif = R.layout.dialog_gif;
    public static final int dialogInput = R.layout.dialog_common_input;
    public static final int setContent = R.layout.activity_set_content;
}
