/*
 * After destroy the view is null, so later calls must check it.
 */
package mvp;

/**
 * Keeps its view until the screen is destroyed.
 */
public class BasePresenter<V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public void destroy() {
        view = null;
    }
}
