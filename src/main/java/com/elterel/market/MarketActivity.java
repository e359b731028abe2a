package com.elterel.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elterel.R;
import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.AbstractGameActivity;
import com.elterel.activity.DialogParams;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityStartIntentWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Активити, которое отображает список доступных ресурсов.
 *
 */
public class MarketActivity extends AbstractDialogActivity implements View.OnClickListener {

    /**
     * Лэйаут меню
     */
    private View mMarketLayout;
    /**
     * Флаг покупки полной версии
     */
    private boolean mIsFullVersion;

    @Override
    protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
        // The resource context is read from the starting intent, so the caller must put it there
        // with setResourceContext.
        return new Loader(new StartParams(getIntent()).getResourceContext(), this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This scales the card size from the minimum scale factor. Until it runs, prepare returns
        // null and CardImageView measures as 0x0.
        MarketImageManager.init(getMinScaleFactor());
    }

    @Override
    protected void onInitDialog() {
        DialogParams params;

        addDecorativeHeader(R.string.market);
        // The intent flag opens the market as the full version whatever the saved purchase state.
        mIsFullVersion = new StartParams(getIntent()).getIgnoreFullVersion() ||
                AbstractSettings.isFullVersion();

        mMarketLayout = LayoutInflater.from(this).inflate(R.layout.market, null);
        params = getDialogParams();

        // The list is shortened by the text and button heights, leaving room for the red warning
        // above the buy button at the bottom.
        if (!mIsFullVersion) {
            addView(mMarketLayout, new AbstractGameLayout.LayoutParams(
                    params.contentLeft, params.contentTop,
                    params.contentWidth, params.contentHeight - params.textHeight -
                    params.buttonHeight));
            addRedText(R.string.premium_warning, params.contentBottom - params.buttonHeight -
                    params.textHeight);
            addButton(R.string.premium_buy_now, params.contentBottom - params.buttonHeight, this);
        } else {
            // In the full version, the list is shortened by 1.5 button heights above the OK
            // button.
            addView(mMarketLayout, new AbstractGameLayout.LayoutParams(
                    params.contentLeft, params.contentTop,
                    params.contentWidth, params.contentHeight -
                    (int) (params.buttonHeight * 1.5)));
            addButton(android.R.string.ok, params.contentBottom - params.buttonHeight, this);
        }

    }

    @Override
    public void onClick(View v) {
        // The cases use the same string resource ids that were passed to addButton.
        switch (v.getId()) {
            case R.string.premium_buy_now:
                // RESULT_OK tells the caller the user chose to buy. The OK button finishes without
                // setting a result.
                setResult(RESULT_OK, null);
                finish();
                break;
            case android.R.string.ok:
                finish();
                break;
        }
    }

    /**
     * Вызывается когда фоновая загрузка была завершена успешно
     *
     * @param imageManager Подготовленный менеджер изображений
     */
    private void onImageManagerLoaded(MarketImageManager imageManager) {
        ((ListView) mMarketLayout.findViewById(R.id.deck_list)).setAdapter(
                new DeckAdapter(this, mIsFullVersion, imageManager));
        ((GridView)mMarketLayout.findViewById(R.id.shirt_grid)).setAdapter(
                new ShirtAdapter(this, mIsFullVersion, imageManager));
    }


    /**
     * Загрузка и пересжатие изображений в фоновом режиме.
     */
    private static final class Loader extends AbstractGameActivity.AbstractLoadingTask<Void,
            MarketImageManager> {

        /**
         * Ссылка на родительскую активити
         */
        private final WeakReference<MarketActivity> mMarketActivityWeakReference;
        /**
         * Менеджер ресурсов
         */
        private final ResourceContext mResourceContext;

        /**
         * Создание Loader'а
         *
         * @param resourceContext Менеджер ресурсов
         * @param marketActivity  Родительская активити
         */
        public Loader(ResourceContext resourceContext, MarketActivity marketActivity) {
            mResourceContext = resourceContext;
            // The weak reference keeps a finished or recreated activity from being held by the
            // task, so get() may return null later.
            mMarketActivityWeakReference = new WeakReference<MarketActivity>(marketActivity);
        }

        @Override
        protected MarketImageManager doInBackground(Void... params) {
            try {
                // An IOException yields null, as does an unset card size. In both cases no
                // adapters are attached and the lists stay empty.
                return MarketImageManager.prepare(mResourceContext);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MarketImageManager marketImageManager) {
            MarketActivity marketActivity;

            marketActivity = mMarketActivityWeakReference.get();
            // Adapters are created only after loading succeeds. Both adapters share this manager
            // and the purchase flag.
            if (marketImageManager != null && marketActivity != null) {
                marketActivity.onImageManagerLoaded(marketImageManager);
            }

            // The base handler runs even when loading failed or the activity is gone.
            super.onPostExecute(marketImageManager);
        }
    }

    /**
     * Обертка для Intent-ов стартующих активити {@link MarketActivity}
     */
    public static class StartParams extends ActivityStartIntentWrapper {

        private static final String KEY_IGNORE_FULL_VERSION = "ignoreFullVersion";
        private static final String KEY_RESOURCE_CONTEXT = "resourceContext";

        /**
         * Создать новый стартер активити {@link MarketActivity}.
         *
         * @param context Контекст, из которого будет запущено активити
         */
        public StartParams(Activity context) {
            super(context, MarketActivity.class);
        }


        /**
         * Создать новый стартер активити {@link MarketActivity}.
         *
         * @param intent {@link android.content.Intent}, который стартовал активити
         *               {@link MarketActivity}
         */
        public StartParams(Intent intent) {
            super(intent);
        }

        /**
         * Получить текущий контекст ресурсов.
         *
         * @return Добавленный контекст.
         */
        public ResourceContext getResourceContext() {
            return (ResourceContext) mIntent.getSerializableExtra(KEY_RESOURCE_CONTEXT);
        }

        /**
         * Добавить контекст ресурсов к Intent, стартующему активити
         *
         * @param resourceContext Выбранный контекст ресурсов
         * @return Текущий объект для чейнинга
         */
        public StartParams setResourceContext(ResourceContext resourceContext) {
            mIntent.putExtra(KEY_RESOURCE_CONTEXT, resourceContext);
            return this;
        }

        /**
         * Получить значение флага, который игнорирует проверку покупки.
         *
         * @return Текущее значение флага.
         */
        public boolean getIgnoreFullVersion() {
            return mIntent.getBooleanExtra(KEY_IGNORE_FULL_VERSION, false);
        }

        /**
         * Установить флаг игнорирования проверки покупки.
         *
         * @param ignoreFullVersion Новое значение флага
         * @return Текущий объект для чейнинга
         */
        public StartParams setIgnoreFullVersion(boolean ignoreFullVersion) {
            mIntent.putExtra(KEY_IGNORE_FULL_VERSION, ignoreFullVersion);
            return this;
        }
    }

}
