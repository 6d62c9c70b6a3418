/*
 * Gives screens access to stored categories through CategoryDao. Lookups by id or by name run the
 * query in an AsyncTask and then wait on its result, so the calling thread blocks until the query
 * ends. Inserts are started and not awaited. The full category list is a LiveData fetched once in
 * the constructor and returned to every caller.
 */
package com.mob.app.kipaji.entry;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Category;
import com.mob.app.kipaji.storage.CategoryDao;

import java.util.List;

public class CategoryViewModel extends AndroidViewModel {
    private final LiveData<List<Category>> categories;
    private final CategoryDao cDao;

    public CategoryViewModel(@NonNull Application application) {
        super(application);
        AppDatabase db = AppDatabase.getDatabase(application);
        cDao = db.cDao();
        categories = cDao.getAllCategories();
    }

    /**
     * Returns null if the task fails or is interrupted, since every exception is caught and only
     * printed.
     */
    public String getCategoryName(int id){
        String categoryName = null;
        try {
           categoryName = new NameAsyncTask(cDao).execute(id).get();
        }catch(Exception e){
            e.printStackTrace();
        }
       return categoryName;
    }

    /**
     * Returns -1 when the lookup throws; whatever the DAO returns for an unknown name is passed
     * through unchanged.
     */
    public int getId(String name){
        int id =-1;
        try{
            id = new IdAsyncTask(cDao).execute(name).get();
        }catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }

    private static class IdAsyncTask extends AsyncTask<String, Void, Integer> {
        private final CategoryDao cDao;

        IdAsyncTask(CategoryDao cDao){
            this.cDao =cDao;
        }
        @Override
        protected Integer doInBackground(String... strings) {
            return cDao.getId(strings[0]);
        }
    }

    private class NameAsyncTask extends AsyncTask<Integer, Void, String> {
        private final CategoryDao cDao;

        NameAsyncTask(CategoryDao cDao){
            this.cDao =cDao;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            return cDao.getCategory(integers[0]);
        }
    }

    private static class InsertAsyncTask extends AsyncTask<Category, Void, Void> {
        CategoryDao cDao;

        InsertAsyncTask(CategoryDao cDao){
            this.cDao =cDao;
        }
        @Override
        protected Void doInBackground(final Category... params) {
            cDao.insert(params[0]);
            return null;
        }
    }

    LiveData<List<Category>> getAllCategories() {
        return categories;
    }

    /**
     * Starts the insert in the background and returns at once, so the row may not yet be stored
     * when the caller continues.
     */
    public void insert(Category category) {
        new InsertAsyncTask(cDao).execute(category);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
