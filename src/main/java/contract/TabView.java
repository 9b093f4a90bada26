package contract;

/**
 * An empty interface; TabPresenter takes it as its view type.
 */
public interface TabView {
}
