package res;

import com.jx.bledemo.R;

/**
 * The helper library's view ids, as the app's resources name them.
 */
public class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;
    public static final int action = R.id.action;
    public static final int label = R.id.label;
    public static final int content = R.id.content;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvMessage = R.id.tvMessage;
    public static final int tvLeft = R.id.tvLeft;
    public static final int tvRight = R.id.tvRight;
    public static final int btnLeft = R.id.btnLeft;
    public static final int btnRight = R.id.btnRight;
    public static final int etInput = R.id.etInput;
}
