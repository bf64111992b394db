/*
 * A Function over a fixed list whose behaviour depends on the ordinal. Ordinal 0 converts the list
 * to the Class passed in. Any other ordinal maps each element through
 * FragmentErrorMapper.LOAD_DRAWABLE into a new list.
 */
package diagnosis;

import com.oplus.melody.ui.widget.MelodyCompatImageView;

import app.earphone.ui.FragmentErrorMapper;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ListFunction implements Function {
    public final int mFunctionOrdinal;
    public final List items;

    public ListFunction(List list, int functionOrdinal) {
        this.mFunctionOrdinal = functionOrdinal;
        this.items = list;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mFunctionOrdinal) {
            case 0:
                return BeanCopier.convertList(this.items, (Class) obj);
            default:
                List list = this.items;
                // The argument is only cast to Void and is otherwise unused, so callers pass null.
                Void ignored = (Void) obj;
                int initMarker = MelodyCompatImageView.INIT_MARKER;
                return (List) list.stream().map(FragmentErrorMapper.LOAD_DRAWABLE).collect(Collectors.toList());
        }
    }
}
