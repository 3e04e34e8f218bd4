/*
 * Callback contract that receives a background task's serializable result, plus upload and
 * completion hooks.
 */
package com.telvefen.ddmusic.json;

import android.os.AsyncTask;

import java.io.Serializable;

public interface IJsonAdapter
{
	public void onResult(AsyncTask task, Serializable result);
	
	public void uploadUserInfo();
	
	public void onComplete();
}
