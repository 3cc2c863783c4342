package app.travel;

import android.util.SparseArray;

/**
 * Shared map from int keys to strings.
 */
public class SparseNames {
    /**
     * There is one shared instance, and names starts empty.
     */
    public static final SparseNames INSTANCE = new SparseNames();

    public SparseArray<String> names = new SparseArray<>();
}
