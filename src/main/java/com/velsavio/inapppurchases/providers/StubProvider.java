/*
 * Placeholder Provider that performs no billing. Every method logs a warning asking for a real
 * provider and returns a refusal or empty value (false, NotAllowed, -1, ""), without any delegate
 * callback.
 */
package com.velsavio.inapppurchases.providers;

import android.util.Log;

import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.Transaction;

public class StubProvider implements Provider 
{
	private void logStubMessage()
	{
		Log.w("StubProvider", "This provider is a stub, please register a provider");
	}
	
	@Override
	public boolean registerProducts(String[] nonConsumableProductIds, String[] consumableProductIds, String[] subscriptionProductIds) 
	{
		logStubMessage();
		return false;
	}

	@Override
	public void forceUpdate()
	{
		logStubMessage();
	}

	@Override
	public PurchaseRequestResult performPurchase(String productId, String accountId) 
	{
		logStubMessage();		
		// NotAllowed is returned at once, and nothing is scheduled, so no purchase result will
		// follow.
		return PurchaseRequestResult.NotAllowed;
	}

	@Override
	public void restorePurchases() 
	{
		logStubMessage();
	}

	@Override
	public double getPrice(String productId) 
	{
		logStubMessage();
		// -1 matches GoogleProvider's value for an empty or unknown product.
		return -1;
	}

	@Override
	public String getCurrencyCode(String productId)
	{
		logStubMessage();
		return "";
	}

	@Override
	public String getPriceString(String productId) 
	{
		logStubMessage();
		return "";
	}
	
	@Override
	public boolean isProductInHistory(String productId)
	{
		logStubMessage();
		return false;
	}

	@Override
	public void finishTransaction(Transaction transaction)
	{
		logStubMessage();
	}

	@Override
	public void finishTransaction(String orderID)
	{
		logStubMessage();
	}
}
