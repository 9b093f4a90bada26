/*
 * Passes every click straight to onViewClick, which each subclass implements.
 */
package listener;

import android.view.View;

public abstract class ClickAdapter implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
