package com.talrito.CalorieCount.Controllers;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.api.Analytics;

import java.util.Date;

/**
 * One list of a controller. The adapter is built on first use; a refresh fills it and ends with
 * finishedLoading, which runs the callback given to beginLoading.
 */
public abstract class ListProvider
{
	protected ArrayAdapter<?> adapter;
	private Runnable onFinished;
	
	protected abstract ArrayAdapter<?> createAdapter();
	protected abstract String getAnalyticsName();
	protected abstract void beginAdapterRefresh(Date currentSelectedDate);
	public abstract AdapterView.OnItemClickListener getListener();
	public abstract AdapterView.OnItemLongClickListener getLongClickListner();
	
	public ArrayAdapter<?> getAdapter()
	{
		if (adapter == null)
			adapter = createAdapter();
		return adapter;
	}
	
	public void beginLoading(Runnable onFinished, Date currentSelectedDate)
	{
		this.onFinished = onFinished;
		getAdapter();
		Analytics analytics = CalorieCountApplication.getInstance().getAnalytics();
		if (analytics != null)
			analytics.log(getAnalyticsName());
		beginAdapterRefresh(currentSelectedDate);
	}
	
	protected void finishedLoading()
	{
		Runnable done = onFinished;
		onFinished = null;
		if (done != null)
			done.run();
	}
}
