/*
 * A presenter over TabView; it adds nothing to BasePresenter.
 */
package presenter;

import contract.TabView;
import mvp.BasePresenter;

public class TabPresenter extends BasePresenter<TabView> {

    public TabPresenter(TabView view) {
        super(view);
    }
}
