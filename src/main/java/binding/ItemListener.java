/*
 * The item arrives as Object, so each implementation casts it to its own row type.
 */
package binding;

import com.briravio.guoguo.babylib.adapter.recycler.ViewHelper;

/**
 * Fills one row of a list from its item.
 */
public interface ItemListener {
    void bindView(ViewHelper helper, Object item, int position);
}
