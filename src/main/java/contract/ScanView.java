package contract;

/**
 * An empty interface; DevicePresenter takes it as its view type.
 */
public interface ScanView {
}
