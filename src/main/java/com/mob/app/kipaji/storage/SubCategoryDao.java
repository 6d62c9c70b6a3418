package com.mob.app.kipaji.storage;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SubCategoryDao {
    @Query("SELECT * FROM subcategory ORDER BY id")
    LiveData<List<SubCategory>> getAllSubCategories();

    @Query("SELECT id FROM subcategory WHERE name = :title")
    Integer getId(String title);

    /**
     * The same rows come on every launch; a known id is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SubCategory subCategory);
}
