/*
 * Room queries for the category table: an ordered live list, name-by-id and id-by-name lookups,
 * and an insert that replaces.
 */
package com.mob.app.kipaji.storage;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CategoryDao {
    @Query("SELECT * FROM category ORDER BY id")
    LiveData<List<Category>> getAllCategories();

    @Query("SELECT name FROM category WHERE id = :id")
    String getCategory(int id);

    @Query("SELECT id FROM category WHERE name = :name")
    Integer getId(String name);

    /**
     * The same rows come on every launch; a known id is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Category category);
}
