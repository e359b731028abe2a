package com.elterel.market;

import android.graphics.Bitmap;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceManager;
import com.elterel.resources.AbstractResourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Предварительная отрисовка изображений колод и рубашек для магазина
 *
 */
final class MarketImageManager extends AbstractResourceManager {
    /**
     * Префикс группы ресурсов колоды
     */
    private static final String RES_PREFIX_CARDS = "CARDS.";
    /**
     * Префикс группы ресурсов рубашек
     */
    private static final String RES_PREFIX_SHIRT = "SHIRT.";
    /**
     * Базовая ширина карты в px для масштабирования
     */
    private static final float BASIC_CARD_WIDTH = 127f;
    /**
     * Базовая высота карты в px для масштабирования
     */
    private static final float BASIC_CARD_HEIGHT = 185f;

    /**
     * These fields are volatile because init writes them on the UI thread and prepare reads them
     * on the loader's thread. They are 0 until init runs.
     */
    private static volatile int sCardWidth, sCardHeight;

    private final List<DeckProperties> mDecks;
    private final List<ShirtProperties> mShirts;

    /**
     * Создать новый {@link com.elterel.market.MarketImageManager}
     *
     * @param resources         Ресурсы, доступные для рисования изображений
     * @param cardDecks         Типы карт
     * @param shirts            Типы рубашек
     * @param reqCardWidth      Требуемая ширина изображения колоды
     * @param reqCardHeight     Требуемая высота изображения колоды
     */
    private MarketImageManager(Map<AbstractResourceType, AbstractResource> resources,
                               List<AbstractResourceType> cardDecks,
                               List<AbstractResourceType> shirts,
                               int reqCardWidth, int reqCardHeight) throws IOException {
        // The base class receives the requested card size used for rendering.
        super(resources, reqCardWidth, reqCardHeight, 0);

        mDecks = new ArrayList<DeckProperties>();
        mShirts = new ArrayList<ShirtProperties>();

        // Both lists keep the resource order of the context, and that order becomes the adapter
        // positions.
        for (AbstractResourceType resourceType : cardDecks) {
            // Every type passed in was put into resources by prepare, so this lookup finds a
            // resource.
            mDecks.add(new DeckProperties(resources.get(resourceType).getId(),
                    getBitmaps(resourceType)));
        }

        for (AbstractResourceType resourceType : shirts) {
            mShirts.add(new ShirtProperties(resources.get(resourceType).getId(),
                    getBitmap(resourceType)));
        }
    }

    /**
     * Информация об отрисованной колоде
     */
    public final static class DeckProperties {
        /**
         * Id ресурса
         */
        public final String resourceId;
        /**
         * Bitmap'ы для отображения в списке магазина
         */
        public final Bitmap[] bitmaps;

        DeckProperties(String resourceId, Bitmap[] bitmaps) {
            this.resourceId = resourceId;
            this.bitmaps = bitmaps;
        }
    }

    /**
     * Информация об отрисованной рубашке
     */
    public final static class ShirtProperties {
        /**
         * Id ресурса
         */
        public final String resourceId;
        /**
         * Bitmap для отображения в списке магазина
         */
        public final Bitmap bitmap;

        ShirtProperties(String resourceId, Bitmap bitmap) {
            this.resourceId = resourceId;
            this.bitmap = bitmap;
        }
    }

    /**
     * Получить отрисованную колоду
     *
     * @param position Положение колоды
     * @return Отрисованная колода
     */
    public DeckProperties getDeck(int position) {
        return mDecks.get(position);
    }

    /**
     * Получить количество колод для отображения
     *
     * @return Количество колод
     */
    public int getDeckCount() {
        return mDecks.size();
    }

    /**
     * Получить отрисованную рубашку
     *
     * @param position Позиция рубашки
     * @return Отрисованная рубашка
     */
    public ShirtProperties getShirt(int position) {
        return mShirts.get(position);
    }

    /**
     * Получить количество рубашек для отображения
     *
     * @return Количество рубашек
     */
    public int getShirtCount() {
        return mShirts.size();
    }

    /**
     * Инициализация статических полей
     *
     * @param scale Значение масштабирования
     */
    public static void init(float scale) {
        // For example, scale 1.5 gives 127 * 1.5 = 190.5, rounded to 191, and 185 * 1.5 = 277.5,
        // rounded to 278.
        sCardWidth = Math.round(BASIC_CARD_WIDTH * scale);
        sCardHeight = Math.round(BASIC_CARD_HEIGHT * scale);
    }

    /**
     * Получить ширину изображения карты
     *
     * @return Ширина изображения карты в пикселях
     */
    public static int getCardWidth() {
        return sCardWidth;
    }

    /**
     * Получить высоту изображения карты
     *
     * @return Высота изображения карты в пикселях
     */
    public static int getCardHeight() {
        return sCardHeight;
    }

    /**
     * Проверить указанный массив на содержание данного значения (по ссылке).
     *
     * @param array Проверяемый массив
     * @param value Проверяемое значение
     * @param <T>   Тип значения массива
     * @return <b>True</b>, если значение содержится и <b>false</b> иначе
     */
    private static <T> boolean contains(T[] array, T value) {
        // This compares by identity, not equals, so the value must be the very instance held in
        // the array. An empty array gives false.
        for (T t : array) {
            if (value == t) return true;
        }
        return false;
    }

    /**
     * Загрузка ресурсов и предпосчет их отображения
     *
     * @param resourceContext Контекст доступных ресурсов
     * @return Менеджер ресурсов или <b>null</b>
     */
    public static MarketImageManager prepare(ResourceContext resourceContext) throws IOException {
        AbstractResourceType cardsResourceType, shirtResourceType;
        Map<AbstractResourceType, AbstractResource> resources;
        List<AbstractResourceType> deckTypes, shirtTypes;
        AbstractResource resource;
        AbstractResourceType resourceType;
        String[] sampleCardNames;
        String shirtSampleName;
        int resCount;

        // Both sizes are zero when init has not run or scaled them to zero. Nothing is prepared in
        // that case.
        if (sCardWidth + sCardHeight == 0) {
            return null;
        }

        sampleCardNames = resourceContext.getSampleCardNames();
        cardsResourceType = resourceContext.getCardsResourceType();
        shirtResourceType = resourceContext.getShirtResourceType();
        // A shirt preview uses only the first name of the shirt type, while decks take the whole
        // sample card name list.
        shirtSampleName = shirtResourceType.getName(0);

        resources = new HashMap<AbstractResourceType,AbstractResource>();
        resCount = resourceContext.resCount();
        deckTypes = new ArrayList<AbstractResourceType>();
        shirtTypes = new ArrayList<AbstractResourceType>();

        for (int i = 0; i < resCount; i++) {
            resource = resourceContext.getResource(i);
            if (contains(resource.getAvailableResources(), cardsResourceType)) {
                // The prefixes give the deck type and the shirt type of one resource different
                // names, since a single resource may provide both.
                resourceType = new AbstractResourceType(MarketImageManager.RES_PREFIX_CARDS +
                        resource.getId(), sampleCardNames, AbstractResourceType.SCALE_EXACTLY);
                resources.put(resourceType, resource);
                deckTypes.add(resourceType);
            }
            if (contains(resource.getAvailableResources(), shirtResourceType)) {
                resourceType = new AbstractResourceType(MarketImageManager.RES_PREFIX_SHIRT +
                        resource.getId(), shirtSampleName, AbstractResourceType.SCALE_EXACTLY);
                resources.put(resourceType, resource);
                shirtTypes.add(resourceType);
            }
        }

        // All previews are produced in the constructor. This call therefore does the whole
        // rendering on the calling thread and may throw IOException.
        return new MarketImageManager(resources, deckTypes, shirtTypes, sCardWidth, sCardHeight);
    }

}
