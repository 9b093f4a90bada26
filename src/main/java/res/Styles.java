package res;

import com.jx.bledemo.R;

/**
 * The helper library's styles, as the app's resources name them.
 */
public class Styles {
    public static final int commonDialog = R.style.CommonDialog;
}
