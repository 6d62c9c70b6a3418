package com.mob.app.kipaji.storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A subcategory (tag) as the gateway lists it (fetchsubcat); the name is shown as its title.
 */
@Entity(tableName = "subcategory")
public class SubCategory {
    @PrimaryKey
    final int id;
    @NonNull
    final String name;
    final String status;

    public SubCategory(int id, @NonNull String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getTitle() {
        return name;
    }
}
