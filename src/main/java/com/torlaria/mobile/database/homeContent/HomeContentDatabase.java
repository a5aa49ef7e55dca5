/*
 * Abstract Room database for home content, holding a static pool of four threads shared by every
 * instance.
 */
package com.torlaria.mobile.database.homeContent;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HomeContentDatabase extends RoomDatabase {

    static final ExecutorService executor = Executors.newFixedThreadPool(4);

}
