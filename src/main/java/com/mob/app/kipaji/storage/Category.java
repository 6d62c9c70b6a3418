package com.mob.app.kipaji.storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A media category as the gateway lists it (fetchcat).
 */
@Entity(tableName = "category")
public class Category {
    @PrimaryKey
    final int id;
    @NonNull
    final String name;

    public Category(int id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }
}
