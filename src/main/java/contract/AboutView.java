package contract;

/**
 * An empty interface; AboutPresenter takes it as its view type.
 */
public interface AboutView {
}
