/*
 * A presenter over ScanView; it adds nothing to BasePresenter.
 */
package presenter;

import contract.ScanView;
import mvp.BasePresenter;

public class DevicePresenter extends BasePresenter<ScanView> {

    public DevicePresenter(ScanView view) {
        super(view);
    }
}
