package scratch;

import android.widget.RadioGroup;
import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;
import com.jx.bledemo.ui.tab.TabActivity;
import org.junit.Test;

public class ScratchTest extends AppTest {
    @Test
    public void t() throws Exception {
        TabActivity tabs = launchTabs();
        RadioGroup g = tabs.findViewById(R.id.rgBottomNav);
        System.out.println("A " + g.getCheckedRadioButtonId());
        tabs.findViewById(R.id.rbMine).performClick();
        System.out.println("B " + g.getCheckedRadioButtonId() + " " + tabs.getSupportFragmentManager().getFragments());
        host.idle();
        System.out.println("C " + g.getCheckedRadioButtonId() + " " + screen(tabs));
    }
}
