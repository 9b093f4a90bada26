/*
 * A presenter over AboutView; it adds nothing to BasePresenter.
 */
package presenter;

import contract.AboutView;
import mvp.BasePresenter;

public class AboutPresenter extends BasePresenter<AboutView> {

    public AboutPresenter(AboutView view) {
        super(view);
    }
}
