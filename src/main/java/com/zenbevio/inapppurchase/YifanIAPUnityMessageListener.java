/*
 * Bridges the billing helper's callbacks to a Unity game object. Each listener method logs its
 * event, and the setup, purchase, consume, unconsumed-query and verification results are built
 * into a JSON string and sent with UnityPlayer.UnitySendMessage to the object named at
 * construction. On setup success it pushes all product details to Unity and starts an in-app
 * purchase query. Purchases found by that query are stored by token and consumed, and their JSON
 * goes to Unity only when onConsumeSuccess reports that token. Prices come from one-time offer
 * details and are converted from micros to a two-decimal string.
 */
package com.zenbevio.inapppurchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fineboost.utils.StringUtils;
import com.unity3d.player.UnityPlayer;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GoogleDetails;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.text.DecimalFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements eight listener interfaces of the billing helper, so one instance can be registered
 * for setup, query, purchase and consume events.
 */
public class YifanIAPUnityMessageListener implements
		GoogleBillingUtil.OnStartSetupFinishedListener,
		GoogleBillingUtil.OnQueryUnConsumeOrderListener,
		GoogleBillingUtil.OnQuerySubValidListener,
		GoogleBillingUtil.OnQueryPurchasesAsyncListener,
		GoogleBillingUtil.OnQueryHistoryQurchaseListener,
		GoogleBillingUtil.OnPurchaseFinishedListener,
		GoogleBillingUtil.OnConsumeFinishedListener,
		GoogleBillingUtil.OnQueryFinishedListener {
	
	private boolean debugMode = false ;
	
	// purchase token -> JSON of purchases found by the async query, sent to Unity once consumed
	Dictionary<String, String> OOAPPurchase = new Hashtable<>();

	/**
	 * The shorter overloads pass empty strings and null for the missing parts, so all logging goes
	 * through the four-argument form.
	 */
	private void LogInfo(String logMsg) {
		LogInfo(logMsg, "", "", null);
	}

	private void LogInfo(String logMsg, String purchaseToken) {
		LogInfo(logMsg, purchaseToken, "", null);
	}

	private void LogInfo(String logMsg, String purchaseToken, String responseMsg) {
		LogInfo(logMsg, purchaseToken, responseMsg, null);
	}

	/**
	 * Appends the token and response message only when they are non-empty, and for a purchase each
	 * of its SKUs followed by ", ", then logs under the InAppPurchaseAgent tag. Example:
	 * ("onConsumeSuccess.", "abc") logs "onConsumeSuccess. purchaseToken:abc".
	 */
	private void LogInfo(String logMsg, String purchaseToken,
			String responseMsg, Purchase purchase) {
		if (!StringUtils.isEmpty(purchaseToken)) {
			logMsg += " purchaseToken:" + purchaseToken;
		}
		if (!StringUtils.isEmpty(responseMsg)) {
			logMsg += " responseMsg:" + responseMsg;
		}
		if (null != purchase) {
			if (null != purchase.getSkus()) {
				logMsg += " skuId:";
				Iterator<String> it = purchase.getSkus().iterator();
				while (it.hasNext()) {
					logMsg += it.next() + ", ";
				}
			}
		}
		Log.i("InAppPurchaseAgent", logMsg);
	}

	/**
	 * Serializes one product's one-time offer to a JSON string. A product without a one-time offer
	 * yields "{}", and a null product yields an empty string rather than JSON.
	 */
	private String SkuDetails2Json(ProductDetails productDetails) {
		if (null != productDetails) {
			JSONObject jsonSkuDetail = new JSONObject();
			try {
				ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
				if (offerDetails != null) {
					jsonSkuDetail.put("productId", productDetails.getProductId());
					jsonSkuDetail.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
					jsonSkuDetail.put("priceDisplay", offerDetails.getFormattedPrice());
					long microsPrice = offerDetails.getPriceAmountMicros();
					// The pattern ".00" forces two decimals and allows no integer digit. So
					// 1990000 micros becomes 1.99 and formats as "1.99", while 990000 micros
					// formats as ".99".
					DecimalFormat df=new DecimalFormat(".00");
					jsonSkuDetail.put("price",df.format(microsPrice / 1000000.0f));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonSkuDetail.toString();
		} else {
			return "";
		}
	}

	/**
	 * Sends an empty payload, so Unity learns only that the purchase flow was canceled.
	 */
	private void UnitySendMessageOnPurchaseCanceled() {
		UnityPlayer.UnitySendMessage(gameObjectName, "OnPurchaseCanceledEvent",
				"");
	}

	/**
	 * Builds the OnPurchaseCompletedEvent payload. The error is empty on success and otherwise
	 * holds a message. With a purchase it adds the first SKU, the order id and the price fields of
	 * the first product.
	 */
	private void UnitySendMessageOnPurchaseFinished(String error,
													Purchase purchase) {
		try {
			JSONObject jsonPurchaseFinished = new JSONObject();
			jsonPurchaseFinished.put("error", error);
			if (purchase != null) {
				jsonPurchaseFinished.put("productId", purchase.getSkus().get(0));
				jsonPurchaseFinished.put("orderId", purchase.getOrderId());
				// Product details come from the billing helper by product id. When the product has
				// no one-time offer, the three price keys are left out.
				ProductDetails productDetails = billingUtil.getProductDetails(purchase.getProducts().get(0));

				ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
				if (offerDetails != null) {
					jsonPurchaseFinished.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
					jsonPurchaseFinished.put("priceDisplay", offerDetails.getFormattedPrice());
					long microsPrice = offerDetails.getPriceAmountMicros();
					DecimalFormat df=new DecimalFormat(".00");
					jsonPurchaseFinished.put("price",df.format(microsPrice / 1000000.0f));
				}

			}
			String message = jsonPurchaseFinished.toString();
			LogInfo("OnPurchaseCompletedEvent->" + message);
			UnityPlayer.UnitySendMessage(gameObjectName,
					"OnPurchaseCompletedEvent", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message is empty on success and otherwise holds failure text, so Unity can tell the
	 * outcome from the payload alone.
	 */
	private void UnitySendMessageOnSetupFinished(String message) {
		UnityPlayer.UnitySendMessage(gameObjectName, "OnSetupFinishedEvent",
				message);
	}

	/**
	 * Sends one JSON object keyed by product id whose values are themselves JSON strings from
	 * SkuDetails2Json, so Unity must parse each value a second time. Null entries are skipped, and
	 * nothing is sent when the agent returns no array.
	 */
	private void UnitySendMessageOnUpdateProductDetail() {
		ProductDetails[] skuDetails = InAppPurchaseAgent.getAllSkuDetails();
		if (null != skuDetails) {
			JSONObject jsonSkuDetails = new JSONObject();
			for (int i = 0; i < skuDetails.length; ++i) {
				ProductDetails productDetails = skuDetails[i];
				if (productDetails != null) {
					try {
						jsonSkuDetails.put(productDetails.getProductId(),
								SkuDetails2Json(productDetails));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			UnityPlayer.UnitySendMessage(gameObjectName,
					"OnUpdateProductDetailEvent", jsonSkuDetails.toString());
		}
	}

	/**
	 * Builds the OnVerifyPurchaseCompletedEvent payload with the numeric error turned into a
	 * string. The price fields are taken from the helper's product details rather than from the
	 * verified purchase.
	 */
	private void UnitySendMessageOnVerifyPurchaseFinished(int error,
														  GooglePurchase purchase) {
		LogInfo("内购验证成功" + purchase.getProductId());
		try {
			JSONObject jsonPurchaseFinished = new JSONObject();
			jsonPurchaseFinished.put("error", error + "");
			if (purchase != null) {
				String productId = purchase.getProductId();
				jsonPurchaseFinished.put("productId", productId);
				jsonPurchaseFinished.put("orderId", purchase.getOrderId());
				jsonPurchaseFinished.put("purchaseType",purchase.getPurchaseType());
				ProductDetails productDetails =  billingUtil.getProductDetails(productId);
				if (productDetails != null) {
					ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
					if (offerDetails != null) {
						jsonPurchaseFinished.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
						jsonPurchaseFinished.put("priceDisplay", offerDetails.getFormattedPrice());
						DecimalFormat df=new DecimalFormat(".00");
						long microsPrice = offerDetails.getPriceAmountMicros();
						jsonPurchaseFinished.put("price", df.format(microsPrice / 1000000.0f));
					}
				}
			}
			String message = jsonPurchaseFinished.toString();
			LogInfo("OnVerifyPurchaseCompletedEvent->" + message);
			UnityPlayer.UnitySendMessage(gameObjectName,
					"OnVerifyPurchaseCompletedEvent", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each purchase from the async query, builds {skuType, purchaseDetail:[one item]}, stores
	 * it under the purchase token and then asks the helper to consume that token. The JSON reaches
	 * Unity only later, from onConsumeSuccess. A JSON error ends the loop, so later purchases in
	 * the list are neither stored nor consumed.
	 */
	private void UnitySendMessageonQueryPurchasesAsyncCallback(
			String skuType, List<Purchase> purchases) {
		try {
			LogInfo("UnitySendMessageonQueryPurchasesAsyncCallback2->" + skuType);
			if (purchases != null) {
				LogInfo("UnitySendMessageonQueryPurchasesAsyncCallback1->" + purchases.size());
				for (int i=0;i<purchases.size();i++) {
					JSONObject jsonOOAPdata = new JSONObject();
					jsonOOAPdata.put("skuType",skuType);
					JSONArray jsondata = new JSONArray();
					JSONObject json = new JSONObject();
					json.put("productId", purchases.get(i).getSkus().get(0));
					json.put("orderId", purchases.get(i).getOrderId());
					ProductDetails productDetails = billingUtil.getProductDetails(purchases.get(i).getProducts().get(0));
					if (productDetails != null) {
						ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
						if (offerDetails != null) {
							json.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
							json.put("priceDisplay", offerDetails.getFormattedPrice());
							long microsPrice = offerDetails.getPriceAmountMicros();
							DecimalFormat df=new DecimalFormat(".00");
							json.put("price",df.format(microsPrice / 1000000.0f));
						}
					}
					jsondata.put(json);
					jsonOOAPdata.put("purchaseDetail",jsondata);
					String message = jsonOOAPdata.toString();
					// Stored before consumeAsync, so the entry already exists when the consume
					// result is handled. A repeated token replaces its earlier entry.
					OOAPPurchase.put(purchases.get(i).getPurchaseToken(), message);
					billingUtil.consumeAsync(purchases.get(i).getPurchaseToken());
					LogInfo("UnitySendMessageonQueryPurchasesAsyncCallback->" + message);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps Play Billing response codes to readable text for logs and Unity payloads. Any code not
	 * listed yields "unknown error".
	 */
	private static String responseCodeToMessage(int responseCode) {
		String msg;
		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK /*0*/:
				msg = "Success";
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED /*1*/:
				msg = "User pressed back or canceled a dialog";
				break;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE /*2*/:
				msg = "Network connection is down";
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE /*3*/:
				msg = "Billing API version is not supported for the type requested";
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE /*4*/:
				msg = "Requested product is not available for purchase ";
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR /*5*/:
				msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest error during the API action";
				break;
			case BillingClient.BillingResponseCode.ERROR /*6*/:
				msg = "Fatal error during the API action";
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED /*7*/:
				msg = "Failure to purchase since item is already owned";
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED /*8*/:
				msg = "Failure to consume since item is not owned";
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED /*-1*/:
				msg = "Play Store service is not connected now - potentially transient state";
				break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED /*-2*/:
				msg = "FEATURE_NOT_SUPPORTED";
				break;
			default:
				msg = "unknown error";
				break;
		}
		return msg;
	}
	
	/**
	 * 内购验证消息监听
	 * */
	public VerifyPurchaseUtil CreateVerifyPurchaseUtil(Activity activity){
		// Configures the shared verify helper with the limit 15 passed to setMaxVerifyTime and
		// with these callbacks, then builds it for the given activity. Verification failures are
		// only logged, while success is forwarded to Unity.
		return VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15).setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
            @Override
            public void onVerifyError(int VerifyCode, GooglePurchase purchase) {
                //内购验证失败回调
            	LogInfo("内购验证失败, 错误码->" + VerifyCode+", " +purchase.getProductId());
            }

			@Override
            public void onVerifyFinish(GooglePurchase purchase) {
                //内购验证成功回调
				LogInfo("内购验证成功" + purchase.getProductId());
				try {
					JSONObject jsonPurchaseFinished = new JSONObject();
					jsonPurchaseFinished.put("error", "");
					if (purchase != null) {
						jsonPurchaseFinished.put("productId", purchase.getProductId());
						jsonPurchaseFinished.put("orderId", purchase.getOrderId());
						jsonPurchaseFinished.put("purchaseType",purchase.getPurchaseType());
						// A purchase state of 0 marks the purchase valid as 1, and any other state
						// gives 0.
						if(purchase.getPurchaseState()== 0)
						{
							jsonPurchaseFinished.put("valid",1);
						}
						else
						{
							jsonPurchaseFinished.put("valid",0);
						}
						jsonPurchaseFinished.put("priceCurrencyCode", purchase.getPriceCurrencyCode());
						DecimalFormat df=new DecimalFormat(".00");
						// In this payload "price" carries purchase.getPrice() and "priceDisplay"
						// carries the two-decimal string from micros, for example "4.99" from
						// 4990000 micros. The other payloads in this class use priceDisplay for
						// the formatted store price.
						String pricestring = df.format(purchase.getPriceAmountMicros()/1000000.0f);
						jsonPurchaseFinished.put("price", purchase.getPrice());
						jsonPurchaseFinished.put("priceDisplay", pricestring);
					}
					String message = jsonPurchaseFinished.toString();
					LogInfo("OnVerifyPurchaseCompletedEvent->" + message);
					UnityPlayer.UnitySendMessage(gameObjectName,
							"OnVerifyPurchaseCompletedEvent", message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }).build(activity);
	}

	/**
	 * Takes the helper used for consuming, product lookups and the follow-up query, and the Unity
	 * object name that every message targets.
	 */
	public YifanIAPUnityMessageListener(GoogleBillingUtil billingUtil, String objectName) {
		this.billingUtil = billingUtil;
		gameObjectName = objectName;
	}

	private GoogleBillingUtil billingUtil;
	private String gameObjectName;

	@Override
	public void onConsumeFail(int responseCode, String purchaseToken) {
		// A failed consume is only logged. No Unity event is sent, and any stored query entry for
		// the token stays in the map.
		LogInfo("onConsumeFail.", purchaseToken, responseCodeToMessage(responseCode));
	}

	@Override
	public void onConsumeSuccess(String purchaseToken) {
		LogInfo("onConsumeSuccess.", purchaseToken);
		// Only tokens stored by the async query path trigger a Unity event here. A consume that
		// follows a direct purchase was already reported by onPurchaseCompleted.
		if(null!= OOAPPurchase.get(purchaseToken)){
			LogInfo("onConsumeSuccess. -> OOAP 消耗 ---- ",OOAPPurchase.get(purchaseToken));
			UnityPlayer.UnitySendMessage(gameObjectName,"OnQueryPurchasesAsyncCallbackEvent", OOAPPurchase.get(purchaseToken));
		}
	}

	@Override
	public void onPurchaseCanceled() {
		UnitySendMessageOnPurchaseCanceled();
		LogInfo("onPurchaseCanceled");
	}

	/**
	 * On OK the purchase is consumed first and then reported to Unity with an empty error. Any
	 * other code is reported with its message and nothing is consumed. Consuming is what lets a
	 * one-time product be bought again.
	 */
	@Override
	public void onPurchaseCompleted(int responseCode, Purchase purchase) {
		final String error;
		if (responseCode == BillingClient.BillingResponseCode.OK) //ok
			error = "";
		else
			error = responseCodeToMessage(responseCode);
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			//先消耗物品
			billingUtil.consumeAsync(purchase.getPurchaseToken());
		}
		// handle purchase completed
		UnitySendMessageOnPurchaseFinished(error, purchase);
		LogInfo("onPurchaseCompleted.", error, "", purchase);
	}

	@Override
	public void onPurchaseError(String message) {
		// Reports the failure without a purchase, so the payload carries only the error key.
		UnitySendMessageOnPurchaseFinished(message, null);
		LogInfo("onPurchaseError", "", message);
	}

	@Override
	public void onPurchaseFailed(int responseCode) {
		// The response code is turned into text twice, once for Unity and once for the log line.
		UnitySendMessageOnPurchaseFinished(responseCodeToMessage(responseCode),
				null);
		LogInfo("onPurchaseFailed", "",
				responseCodeToMessage(responseCode));
	}

	@Override
	public void onPurchaseHistoryResponse(String skuType, int responseCode,
										  List<Purchase> purchases) {
		// Builds a history JSON of product id, token and time for each purchase but only logs it.
		// Nothing is sent to Unity.
		LogInfo("onPurchaseHistoryResponse", "",
				responseCodeToMessage(responseCode));
		try {
			JSONObject jsonHistory = new JSONObject();
			JSONArray jsondata = new JSONArray();
			jsonHistory.put("skuType", skuType);
			LogInfo("onPurchaseHistoryResponse1->" + skuType);
			if (purchases != null) {
				LogInfo("onPurchaseHistoryResponse2->" + purchases.size());
				for (int i = 0; i < purchases.size(); i++) {
					JSONObject json = new JSONObject();
					json.put("productId", purchases.get(i).getSkus().get(0));
					json.put("purchaseToken ", purchases.get(i).getPurchaseToken());
					json.put("purchaseTime ", purchases.get(i).getPurchaseTime());
					jsondata.put(json);
				}
			}
			jsonHistory.put("purchaseDetail", jsondata);
			LogInfo("onPurchaseHistoryResponse3->" + jsonHistory.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPurchasePending(int responseCode, Purchase purchase) {
		// A pending purchase is only logged. It is neither consumed nor sent to Unity here.
		LogInfo("onPurchasePending.", "",
				responseCodeToMessage(responseCode), purchase);
	}

	@Override
	public void onQueryError() {
		LogInfo("onQueryError");

	}

	@Override
	public void onQueryFail(int responseCode, String skuType,
							List<GoogleDetails> details) {
		LogInfo("onQueryFail", "",
				responseCodeToMessage(responseCode));
	}

	@Override
	public void onQueryPurchasesAsyncCallback(String skuType,
											  List<Purchase> purchases) {
		LogInfo("onQueryPurchasesAsyncCallback");

		// Hands the purchases to the store-then-consume path, which defers the Unity message until
		// each consume succeeds.
		UnitySendMessageonQueryPurchasesAsyncCallback(skuType, purchases);

	}

	@Override
	public void onQuerySubValidFail(String skuId, int responseCode,
									String message) {
		// Subscription check results are only logged in this class.
		LogInfo("onQuerySubValidFail", "",
				responseCodeToMessage(responseCode));

	}

	@Override
	public void onQuerySubValidFinish(GooglePurchase purchase) {
		LogInfo("onQuerySubValidFinish");

	}

	@Override
	public void onQuerySuccess(String type, List<GoogleDetails> details) {
		// Each product id is logged under a separate tag, and Unity is not told about the query
		// here.
		LogInfo("onQuerySuccess");

		if (null != details) {
			for (int i = 0; i < details.size(); ++i) {
				Log.i("InAppPurchaseAgentQuery", details.get(i).getProductId());
			}
		}
	}

	@Override
	public void onQueryUnConsumeFail(int responseCode, String message) {
		LogInfo("onQueryUnConsumeFail", "",
				message);

	}

	@Override
	public void onQueryUnConsumeSuccess(int responseType,
										List<GooglePurchase> buyList) {
		// Sends onQueryUnConsumeCompleted with an object keyed by product id whose values are JSON
		// strings. Two purchases of the same product keep only the last one, and an empty list
		// sends "{}". Unlike the async query path, nothing is consumed here.
		LogInfo("onQueryUnConsumeSuccess", "",
				responseCodeToMessage(responseType));

		try {
			JSONObject jsonUnConsumePurchases = new JSONObject();

			for (int i = 0; i < buyList.size(); ++i) {
				GooglePurchase p = buyList.get(i);
				JSONObject jsonPurchase = new JSONObject();
				jsonPurchase.put("productId", p.getProductId());
				jsonPurchase.put("orderId", p.getOrderId());
				jsonPurchase.put("purchaseType", p.getPurchaseType());
				jsonPurchase.put("price", p.getPrice());
				jsonPurchase.put("priceCurrencyCode", p.getPriceCurrencyCode());
				jsonPurchase.put("purchaseToken", p.getPurchaseToken());
				jsonUnConsumePurchases.put(p.getProductId(),
						jsonPurchase.toString());
			}

			UnityPlayer.UnitySendMessage(gameObjectName,
					"onQueryUnConsumeCompleted",
					jsonUnConsumePurchases.toString());

		} catch (JSONException e) {
			// On a JSON error the problem is only logged, and Unity receives nothing.
			LogInfo("查询已购买未消耗商品成功，但异常 - "
					+ responseType + " "
					+ e.toString());
		}
	}

	@Override
	public void onRepeatConsume(String purchaseToken) {
		LogInfo("onRepeatConsume.", purchaseToken);
	}

	@Override
	public void onSetupError() {
		// Setup failures send error text as the OnSetupFinishedEvent payload, which here is the
		// literal "onSetupError". An empty payload means success.
		UnitySendMessageOnSetupFinished("onSetupError");
		LogInfo("onSetupError");
	}

	@Override
	public void onSetupFail(int responseCode) {
		// Unity receives the readable message rather than the numeric response code.
		UnitySendMessageOnSetupFinished(responseCodeToMessage(responseCode));
		LogInfo("onSetupFail", "",
				responseCodeToMessage(responseCode));
	}

	@Override
	public void onSetupSuccess() {
		// Unity is told of success and given the product details before the in-app purchase query
		// is started.
		UnitySendMessageOnSetupFinished("");
		UnitySendMessageOnUpdateProductDetail();
		LogInfo("onSetupSuccess");
		billingUtil.queryPurchasesInApp();
		LogInfo("queryPurchasesInApp");
	}
	
	public void setDebugMode(boolean debugMode){
		this.debugMode = debugMode ;
	}
}
