/*
 * Keeps one lazily created registry of card art sets. Each set is held both in a list, in
 * insertion order for index access, and in a map keyed by id. getInstance builds the registry on
 * first use, registering DEFAULT and then four asset sets. ResourceContextImpl reaches it only
 * through getInstance.
 */
package com.fendezo.ui.common.resources;

import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AssetsCardResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardResourceManager {

    public static final AbstractResource DEFAULT;

    static {
        // density -> asset folder suffix
        final SparseArray<String> densities = new SparseArray<String>();
        densities.put(DisplayMetrics.DENSITY_MEDIUM, "@mdpi");
        densities.put(DisplayMetrics.DENSITY_LOW, "@mdpi");
        DEFAULT = new AssetsCardResource("default", densities, CardResourceType.ALL);
    }

    /**
     * Gives get(index) and count a stable order: DEFAULT is index 0, followed by the others in
     * init order.
     */
    private final List<AbstractResource> mCardResourcesList = new ArrayList<AbstractResource>();

    private final Map<String, AbstractResource> mCardResources = new HashMap<String, AbstractResource>();

    private static CardResourceManager sCardResourceManager;

    private static void init(CardResourceManager manager) {
        // DEFAULT is registered first, so it is index 0 and can also be found by its id "default".
        manager.addResource(CardResourceManager.DEFAULT);
        manager.addResource(new AssetsCardResource("atlas", CardResourceType.CARDS, CardResourceType.SHIRT));
        manager.addResource(new AssetsCardResource("atlas_russian_style", CardResourceType.SHIRT));
        manager.addResource(new AssetsCardResource("souvenir", CardResourceType.SHIRT));
        manager.addResource(new AssetsCardResource("big", CardResourceType.CARDS));
    }

    private void addResource(AbstractResource resource) {
        mCardResourcesList.add(resource);
        // If an id is added twice, the list keeps both entries, while the map keeps only the later
        // one.
        mCardResources.put(resource.getId(), resource);
    }

    public AbstractResource getById(String id) {
        // Null or empty id yields DEFAULT, but an id that is not registered yields null from the
        // map, for example getById("missing").
        return id != null && id.length() != 0 ? mCardResources.get(id) : DEFAULT;
    }

    public AbstractResource get(int index) {
        // Throws IndexOutOfBoundsException outside 0 to count() - 1.
        return mCardResourcesList.get(index);
    }

    public int count() {
        return mCardResourcesList.size();
    }

    public static CardResourceManager getInstance() {
        if (sCardResourceManager == null) {
            sCardResourceManager = new CardResourceManager();
            init(sCardResourceManager);
        }
        return sCardResourceManager;
    }
}
