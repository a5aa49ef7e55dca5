package com.torlaria.mobile.database.homeContent;

import roomdb.BaseDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HomeContentDatabase extends BaseDatabase {

    /**
     * Static, so one pool of four threads is shared by every instance of this database class.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(4);

}
