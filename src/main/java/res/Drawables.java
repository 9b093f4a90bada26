package res;

import com.jx.bledemo.R;

/**
 * The helper library's drawables, as the app's resources name them.
 */
public class Drawables {
    public static final int back = R.drawable.ic_back;
}
