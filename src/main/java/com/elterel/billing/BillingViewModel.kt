/*
 * Wraps a Google Play BillingClient for one-time in-app products inside a ViewModel and hands item
 * lookup and purchase handling to a strategy object. Construction starts the connection. When
 * setup reports OK, billingOk is set and owned purchases are queried. Purchase lists from both the
 * update listener and the query response go into one unlimited channel, which a single
 * viewModelScope coroutine drains in order. Items the strategy accepts are published as LiveData.
 * Before setup succeeds, purchase requests go to onBillingUnsupported and inventory queries do
 * nothing.
 */
package com.elterel.billing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import java.lang.ref.WeakReference
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class BillingViewModel<BillingItem : AbstractBillingItem>(
    context: Context,
    private val billingStrategy: AbstractBillingStrategy<BillingItem>
) : ViewModel() {

    /**
     * The application context is kept so the ViewModel does not hold an Activity longer than it
     * lives; it is also the context passed to the strategy.
     */
    private val context: Context = context.applicationContext
    /**
     * Becomes true only when setup reports OK, and nothing in this class sets it back to false.
     */
    private var billingOk = false
    private val billingClient: BillingClient

    /**
     * A null purchase list sends nothing; because the channel is unlimited, the send never waits
     * for the consumer.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { _, purchases ->
        purchases?.let {
            purchaseChannel.trySendBlocking(it)
        }
    }

    private val purchasesResponseListener = PurchasesResponseListener { _, purchasesList: MutableList<Purchase> ->
        purchaseChannel.trySendBlocking(purchasesList)
    }

    /**
     * The listeners above read this field only when they are invoked, which happens after
     * startConnection in init, so it is initialized by then.
     */
    private val purchaseChannel = Channel<List<Purchase>>(Channel.UNLIMITED)
    /**
     * A StateFlow keeps only the latest value and skips a value equal to the current one, so two
     * quick updates, or the same item twice, can produce one event.
     */
    private val purchaseUpdatedEventsFlow = MutableStateFlow<BillingItem?>(null)
    val purchaseUpdatedEvents = purchaseUpdatedEventsFlow.filterNotNull().asLiveData()

    init {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(BillingClientStateListenerImpl())
        // Purchases delivered by the billing callbacks are handled one batch at a time.
        viewModelScope.launch {
            for (purchase in purchaseChannel) {
                onPurchaseResult(purchase)
            }
        }
    }

    fun requestPurchaseAsync(activity: FragmentActivity, billingItem: AbstractBillingItem) {
        if (billingOk) {
            // The coroutine holds only a weak reference, so if the activity is collected before it
            // runs, the request is dropped without calling the strategy.
            val weakPurchaseActivityRef = WeakReference(activity)
            viewModelScope.launch {
                weakPurchaseActivityRef.get()?.let {
                    requestPurchase(it, billingItem)
                }
            }
        } else {
            billingStrategy.onBillingUnsupported(activity)
        }
    }

    /**
     * Queries details for the single id as an INAPP product and launches the flow with the first
     * result. A non-OK response or an empty list goes to onUnableToBuy. The purchase outcome
     * arrives later through purchasesUpdatedListener, not as a return value.
     */
    suspend fun requestPurchase(activity: FragmentActivity, billingItem: AbstractBillingItem) {
        val purchaseItemList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(billingItem.id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(purchaseItemList)
            .build()

        val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)
        when (productDetailsResult.billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val productDetailsList = productDetailsResult.productDetailsList
                val productDetails = productDetailsList?.firstOrNull()
                if (productDetails != null) {
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    billingClient.launchBillingFlow(activity, billingFlowParams)
                } else {
                    billingStrategy.onUnableToBuy(activity)
                }
            }
            else -> {
                billingStrategy.onUnableToBuy(activity)
            }
        }
    }

    /**
     * An id the strategy cannot find ends the whole batch. For purchases A, B and C, where B is
     * unknown, A is handled and C is skipped.
     */
    private fun onPurchaseResult(purchasesList: List<Purchase>) {
        for (purchase in purchasesList) {
            for (productId in purchase.products) {
                billingStrategy.findItem(productId)?.let {
                    handlePurchase(it, purchase)
                } ?: run {
                    return
                }
            }
        }
    }

    /**
     * Returns true only for PURCHASED items the strategy accepts. Other states, such as pending,
     * pass false to the strategy, which may still publish an event.
     */
    private fun handlePurchase(billingItem: BillingItem, purchase: Purchase): Boolean {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (billingStrategy.onHandleOneTimePurchase(context, billingItem, true)) {
                onPurchaseUpdated(billingItem)
                return true
            }
        } else {
            if (billingStrategy.onHandleOneTimePurchase(context, billingItem, false)) {
                onPurchaseUpdated(billingItem)
            }
        }
        return false
    }

    private fun onPurchaseUpdated(billingItem: BillingItem) {
        purchaseUpdatedEventsFlow.value = billingItem
    }

    /**
     * Results come back through purchasesResponseListener into the same channel, so owned
     * purchases are handled exactly like new ones.
     */
    fun queryInventoryAsync() {
        if (billingOk) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                purchasesResponseListener
            )
        }
    }

    /**
     * Declared inner so that it can set billingOk on the enclosing ViewModel.
     */
    private inner class BillingClientStateListenerImpl : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingOk = true
                queryInventoryAsync()
            }
        }

        override fun onBillingServiceDisconnected() {
        }
    }
}
