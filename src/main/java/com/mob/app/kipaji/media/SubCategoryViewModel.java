/*
 * Gives the upload screen the stored subcategories as LiveData and looks up a subcategory's id by
 * its title; DAO work runs in AsyncTask background tasks.
 */
package com.mob.app.kipaji.media;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.SubCategory;
import com.mob.app.kipaji.storage.SubCategoryDao;

import java.util.List;

public class SubCategoryViewModel extends AndroidViewModel {
	private SubCategoryDao subDao;
	private LiveData<List<SubCategory>> subcategories;

	public SubCategoryViewModel(Application application) {
		super(application);
		AppDatabase db = AppDatabase.getDatabase(application);
		subDao = db.subDao();
		// The LiveData is fetched once here, and getAllSubCategories returns this same instance
		// each time.
		subcategories = subDao.getAllSubCategories();
	}

	/**
	 * Waits on the calling thread until the background query finishes; any exception, including
	 * interruption, is printed and -1 is returned.
	 */
	int getId(String title){	
		int id = -1;
		try{
			id = new IdAsyncTask(subDao).execute(title).get();
		}catch(Exception ex){ex.printStackTrace();}

		return id;
	}
	
	public void insert(SubCategory subcategory) {
		// Starts the insert in the background and returns at once without waiting for it.
		new InsertAsyncTask(subDao).execute(subcategory);
	}

	public LiveData<List<SubCategory>> getAllSubCategories() {
		return this.subcategories;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
	}
	
	private static class IdAsyncTask extends AsyncTask<String, Void, Integer> {
		private SubCategoryDao subDao;

		IdAsyncTask(SubCategoryDao dao) {
			this.subDao = dao;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return subDao.getId(params[0]);
		}
	}

	private static class InsertAsyncTask extends AsyncTask<SubCategory, Void, Void> {
		SubCategoryDao subDao;

		InsertAsyncTask(SubCategoryDao dao) {
			subDao = dao;
		}

		@Override
		protected Void doInBackground(final SubCategory... params) {
			subDao.insert(params[0]);
			return null;
		}
	}
}
