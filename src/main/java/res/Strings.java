package res;

import com.jx.bledemo.R;

/**
 * The helper library's strings, as the app's resources name them.
 */
public class Strings {
    public static final int confirm = R.string.confirm;
    public static final int contentEmpty = R.string.content_empty;
    public static final int inputEmptyTip = R.string.input_empty_tip;
}
